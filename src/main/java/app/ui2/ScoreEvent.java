/*
 * One event read from a score feed: its sport, the two teams and their score texts, the start in
 * epoch milliseconds and whether it is live, plus the status and detail that the parsers fill in.
 */
package app.ui2;

public final class ScoreEvent {
    public final String sport, homeTeam, awayTeam, homeScore, awayScore;
    public final long startTime;
    public final boolean live;
    public String status = "";
    public String detail = "";

    public ScoreEvent(String sport, String homeTeam, String awayTeam, String homeScore, String awayScore,
            long startTime, boolean live) {
        this.sport = sport;
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.homeScore = homeScore;
        this.awayScore = awayScore;
        this.startTime = startTime;
        this.live = live;
    }
}
