// Stand-in for the app's backend (not available): task centre, gold, wallet and recharge (shared/API.md).
package backend;

final class TaskRoutes {

    private TaskRoutes() {
    }

    static void register() {
    }
}
