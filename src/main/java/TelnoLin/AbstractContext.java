/*
 * Base syntax node for a context read from a token stream in a fixed order: a name list that fills
 * names, the keyword ON, then a header block and a trailer block.
 */
package TelnoLin;

import java.util.ArrayList;

abstract class AbstractContext extends SyntaxNode {
	/**
	 * ヘッダブロック.
	 */
	protected HeaderBlock header;

	/**
	 * トレーラブロック.
	 */
	protected TrailerBlock trailer;


	protected ArrayList<String> names = new ArrayList<String>();
	protected ArrayList<String> paths = new ArrayList<String>();

	protected AbstractContext() {
		super(null);
	}

	protected AbstractContext(TokenReader in) throws Exception {
		super(null);
		NameListParser sparser = new NameListParser(in, names);
		sparser.parse();

		// The order matters, because every parser reads from the same reader: names first, then
		// ON, then the header, then the trailer.
		in.expect("ON");
		HeaderParser headerParser = new HeaderParser(in);
		headerParser.parse();
		header = headerParser.getResult();

		TrailerParser trailerParser = new TrailerParser(in);
		trailerParser.parse();
		trailer = trailerParser.getResult();
	}

	@Override
	public void accept(NodeVisitor visitor) throws Exception {
	}

}
