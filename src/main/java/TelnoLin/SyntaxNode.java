package TelnoLin;

/**
 * A node of the statements the parser builds with their own rules (TableStatement): the type of
 * the parent or scope a statement is parsed in.
 */
public interface SyntaxNode {
}
