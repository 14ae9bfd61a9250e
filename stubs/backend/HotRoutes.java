// Stand-in for the app's backend (not available): hot topics and the talent ranking (shared/API.md).
package backend;

final class HotRoutes {

    private HotRoutes() {
    }

    static void register() {
    }
}
