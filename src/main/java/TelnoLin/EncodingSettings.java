package TelnoLin;

/**
 * The base of the settings that choose text encodings.
 */
abstract class EncodingSettings {
}
