// Stand-in for the app's backend (not available): the quiz game (shared/API.md).
package backend;

final class GameRoutes {

    private GameRoutes() {
    }

    static void register() {
    }
}
