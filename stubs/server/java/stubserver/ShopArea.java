// Stand-in for the app's server: the area of issue 14 (jobs 43-48): pharmacy!*, shoppingcart!*, orderinfo!*, receiptaddressAction!*, userAction!setdefaultaddress.
package stubserver;

public class ShopArea implements Area {

    @Override
    public void register(final StubServer server) {
    }
}
