// Stand-in for the app's server: a refusal, answered as {"resultCode":code}.
package stubserver;

public class Refusal extends RuntimeException {

    final int code;

    public Refusal(int code) {
        super("resultCode " + code);
        this.code = code;
    }
}
