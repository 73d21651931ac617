/*
 * Declares an abstract subtype of SegmentBase that adds no members of its own.
 */
package TelnoLin;

public abstract class AbstractSegment extends SegmentBase {
}
