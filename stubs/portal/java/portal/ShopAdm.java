package portal;

/** The portal stand-in's shop, owner side: its paths are registered here. */
public class ShopAdm {

    static void register(Portal.Routes r) {
    }
}
