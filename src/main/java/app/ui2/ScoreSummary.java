/*
 * Holds one match's two score strings with a live flag, a detail and a status label; describe
 * joins the scores, dropping the separator when either side is the dash placeholder.
 */
package app.ui2;

/** Score text pulled from a live sports feed. */
public final class ScoreSummary {
    public final String firstTeam;
    public final String secondTeam;
    public final boolean live;
    public final String detail;
    public String status = "";

    public ScoreSummary(String firstTeam, String secondTeam, boolean live, String detail) {
        this.firstTeam = firstTeam;
        this.secondTeam = secondTeam;
        this.live = live;
        this.detail = detail;
    }

    public final String describe() {
        return firstTeam.equals("\u2013") || secondTeam.equals("\u2013")
                ? firstTeam + "   " + secondTeam : firstTeam + "  \u2013  " + secondTeam;
    }
}
