// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// wallet screens.
package backend;

final class WalletApi {
    static void register(ApiServer s) {
    }
}
