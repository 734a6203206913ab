package xerox.copyFinder.engine.objects;

/**
 * This class is the basic class for the profile (user, printing, by default).
 * No specific methods and attributes are implemented for now
 *
 */

public abstract class Profile {
}
