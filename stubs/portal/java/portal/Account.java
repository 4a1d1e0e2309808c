package portal;

/** The portal stand-in's account area (login, help, messages, card, payments): its paths are registered here. */
public class Account {

    static void register(Portal.Routes r) {
    }
}
