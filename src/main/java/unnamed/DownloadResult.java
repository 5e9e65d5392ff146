/*
 * Three constants, DONE, TOO_LARGE and STOPPED, with no fields or behavior.
 */
package unnamed;

public enum DownloadResult {
    DONE,
    TOO_LARGE,
    STOPPED
}
