// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// home tab and group buying screens.
package backend;

final class HomeApi {
    static void register(ApiServer s) {
    }
}
