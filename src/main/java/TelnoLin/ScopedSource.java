/*
 * Declares a RecordSource subtype that adds no methods of its own.
 */
package TelnoLin;

interface ScopedSource extends RecordSource
{
}
