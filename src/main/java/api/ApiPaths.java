package api;

/**
 * Command names of the signed API.
 */
public class ApiPaths {

    /** The current user's classes for a school year and term (class_id, class_name, grade_id …). */
    public static final String USER_CLASS_LIST = "get_user_class";
}
