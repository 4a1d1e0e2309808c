package portal;

/** The portal stand-in's sales staff's screens (services/adm/...): its paths are registered here. */
public class Adm {

    static void register(Portal.Routes r) {
    }
}
