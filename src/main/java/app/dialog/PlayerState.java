/*
 * Holds one immutable timeline entry: a media item, start, end and duration in microseconds, a
 * requested content position and four flags. The constructor rejects flag combinations that may
 * not coexist. The two with* methods derive copies that differ in one position. equals and
 * hashCode cover every field.
 */
package app.dialog;

import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import app.playback.Config;
import java.util.Objects;

public final class PlayerState {
	public final MediaPeriodId mediaItem;
	public final long startPositionUs;
	public final long endPositionUs;
	public final long durationUs;
	public final long requestedContentPositionUs;
	public final boolean isLastInTimeline;
	public final boolean isFinal;
	public final boolean hasDefaultPosition;
	public final boolean isPlaceholder;

	public PlayerState(MediaPeriodId mediaItem, long startPositionUs, long endPositionUs, long durationUs, long requestedContentPositionUs, boolean isLastInTimeline, boolean isFinal, boolean hasDefaultPosition, boolean isPlaceholder) {
		// Placeholder or default-position entries must be final, and an entry marked last in the
		// timeline may carry none of the other three flags; isLastInTimeline together with isFinal
		// throws, for example.
		Assertions.checkArgument(!isPlaceholder || isFinal);
		Assertions.checkArgument(!hasDefaultPosition || isFinal);
		Assertions.checkArgument(!isLastInTimeline || (!isFinal && !hasDefaultPosition && !isPlaceholder));
		this.mediaItem = mediaItem;
		this.startPositionUs = startPositionUs;
		this.endPositionUs = endPositionUs;
		this.durationUs = durationUs;
		this.requestedContentPositionUs = requestedContentPositionUs;
		this.isLastInTimeline = isLastInTimeline;
		this.isFinal = isFinal;
		this.hasDefaultPosition = hasDefaultPosition;
		this.isPlaceholder = isPlaceholder;
	}

	/**
	 * Returns this same instance when the value is unchanged, so a caller can spot a no-op by
	 * reference; otherwise every other field is copied as is.
	 */
	public final PlayerState withEndPositionUs(long endPositionUs) {
		return endPositionUs == this.endPositionUs ? this : new PlayerState(this.mediaItem, this.startPositionUs, endPositionUs, this.durationUs, this.requestedContentPositionUs, this.isLastInTimeline, this.isFinal, this.hasDefaultPosition, this.isPlaceholder);
	}

	public final PlayerState withStartPositionUs(long startPositionUs) {
		return startPositionUs == this.startPositionUs ? this : new PlayerState(this.mediaItem, startPositionUs, this.endPositionUs, this.durationUs, this.requestedContentPositionUs, this.isLastInTimeline, this.isFinal, this.hasDefaultPosition, this.isPlaceholder);
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || PlayerState.class != o.getClass()) return false;
		PlayerState other = (PlayerState) o;
		if (this.startPositionUs != other.startPositionUs) return false;
		if (this.endPositionUs != other.endPositionUs) return false;
		if (this.durationUs != other.durationUs) return false;
		if (this.requestedContentPositionUs != other.requestedContentPositionUs) return false;
		if (this.isLastInTimeline != other.isLastInTimeline) return false;
		if (this.isFinal != other.isFinal) return false;
		if (this.hasDefaultPosition != other.hasDefaultPosition) return false;
		if (this.isPlaceholder != other.isPlaceholder) return false;
		int sdkVersion = Config.sdkVersion;
		// The item is compared last, after the primitive checks, and through Objects.equals, so
		// two null items count as equal.
		return Objects.equals(this.mediaItem, other.mediaItem);
	}

	@Override
	public final int hashCode() {
		// 527 is 17 * 31. Each cast from long to int keeps only the low 32 bits, so positions that
		// differ only above bit 31 add the same term.
		int result = 527 + Objects.hashCode(this.mediaItem);
		result = 31 * result + (int) this.startPositionUs;
		result = 31 * result + (int) this.endPositionUs;
		result = 31 * result + (int) this.durationUs;
		result = 31 * result + (int) this.requestedContentPositionUs;
		result = 31 * result + (this.isLastInTimeline ? 1 : 0);
		result = 31 * result + (this.isFinal ? 1 : 0);
		result = 31 * result + (this.hasDefaultPosition ? 1 : 0);
		return 31 * result + (this.isPlaceholder ? 1 : 0);
	}
}
