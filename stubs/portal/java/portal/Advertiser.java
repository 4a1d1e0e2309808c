package portal;

/** The portal stand-in's advertiser's central: its paths are registered here. */
public class Advertiser {

    static void register(Portal.Routes r) {
    }
}
