package TelnoLin;

/**
 * Whether a privilege is granted (Y), refused (N) or not set.
 */
enum PrivilegeState {
	Y, N, NotSet
}
