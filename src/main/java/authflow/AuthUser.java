package authflow;

/** The signed-in user. */
public class AuthUser {
}
