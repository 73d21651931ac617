package TelnoLin;

/**
 * An Item of an ElementList.
 */
class ListElement extends Item {
}
