// Stand-in for the app's backend (not available): messages: system messages, contacts (shared/API.md).
package backend;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register() {
    }
}
