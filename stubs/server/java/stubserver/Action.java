// Stand-in for the app's server: the handler of one action path.
package stubserver;

/**
 * Handles one action. The returned object is written as JSON (a String is written as it is).
 * Result.refuse(code) ends the action with {"resultCode":code}.
 */
public interface Action {

    Object handle(Request req) throws Exception;
}
