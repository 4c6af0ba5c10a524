// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// team, rebates and the word campaign screens.
package backend;

final class TeamApi {
    static void register(ApiServer s) {
    }
}
