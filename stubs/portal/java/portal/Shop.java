package portal;

/** The portal stand-in's shop, buyer side: its paths are registered here. */
public class Shop {

    static void register(Portal.Routes r) {
    }
}
