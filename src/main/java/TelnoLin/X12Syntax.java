/*
 * EDI syntax variant whose envelope segments are DXS as the header and DXE as the trailer. The
 * constructor builds their element definitions once. parseHeader takes the element separator and
 * segment terminator from the raw DXS text, builds the segment with the shared SegmentBuilder,
 * derives the version from DXS03 and then installs the delimiters. validateHeader checks the DXS
 * element count, the element lengths and the codes in DXS02 and DXS06. The header and trailer
 * accessors read fixed, zero-based element positions that match the definitions built in
 * defineSegment.
 */
package TelnoLin;

/**
 * X12の構文を表すクラス<br>
 * DXS/DXEのセグメント定義を管理する
 *
 */
class X12Syntax extends EdiSyntax {

	/** セグメントを構築するためのビルダー */
	private SegmentBuilder segmentBuilder = new SegmentBuilder();

	/** DXSタグのセグメント定義 */
	private SegmentDefinition dxsDefinition = new SegmentDefinition();

	/** DXEタグのセグメント定義 */
	private SegmentDefinition dxeDefinition = new SegmentDefinition();

	/**
	 * コンストラクタ
	 */
	public X12Syntax() {
		initSegmentNames();
		initDefinitions();
	}

	/**
	 * 構文の種別を取得する
	 *
	 * @return 種別コード
	 */
	@Override
	public int getSyntaxType() {
		return 7;
	}

	/**
	 * 既定の区切り文字を設定する
	 *
	 * @param info
	 *            区切り文字の設定先
	 */
	@Override
	public void initDelimiters(Delimiters info) {
		// These are only defaults. parseHeader replaces the element separator and segment
		// terminator with the characters found in the DXS text itself.
		info.setElementSeparator('*');
		info.setSegmentTerminator('~');
		info.setComponentSeparator('>');
		info.setRepetitionSeparator('^');
		info.setEscapeCharacter('\0');
	}

	/**
	 * 状態とセグメントビルダーをリセットする
	 */
	@Override
	public void reset() {
		super.reset();
		// The builder is reset together with the inherited state, so a half-built segment from an
		// earlier parse is not carried over.
		segmentBuilder.reset();
	}

	/**
	 * ヘッダの4番目の要素（制御番号）を取得する
	 *
	 * @param segment
	 *            取得元のセグメント
	 * @return 制御番号
	 */
	@Override
	public String getHeaderControlNumber(Segment segment) {
		// Positions are zero-based, so index 3 is DXS04, the Transmission Control Number.
		return segment.getValue(3);
	}

	/**
	 * 常に空文字を返す
	 *
	 * @return 空文字
	 */
	@Override
	public String getHeaderReference(Segment segment) {
		return "";
	}

	/**
	 * トレーラの2番目の要素を取得する
	 *
	 * @param segment
	 *            取得元のセグメント
	 * @return 要素の値
	 */
	@Override
	public String getTrailerCount(Segment segment) {
		// Index 1 is DXE02, the Number of Transaction Sets Included.
		return segment.getValue(1);
	}

	/**
	 * トレーラの1番目の要素を取得する
	 *
	 * @param segment
	 *            取得元のセグメント
	 * @return 要素の値
	 */
	@Override
	public String getTrailerControlNumber(Segment segment) {
		// Index 0 is DXE01, the Transmission Control Number that pairs with DXS04.
		return segment.getValue(0);
	}

	/**
	 * DXSセグメントを検証する<br>
	 * 以下を確認する<br>
	 * ・要素数<br>
	 * ・各要素の長さ<br>
	 * ・DXS02が"DX"であるか<br>
	 * ・DXS06が"P"または"T"であるか<br>
	 *
	 * @param segment 対象セグメント
	 */
	@Override
	public void validateHeader(Segment segment) {
		// Only DXS segments are checked; a segment with any other tag passes without error.
		if ("DXS".equals(segment.getTag())) {
			/**
			 * 要素数が6未満の場合はNG
			 */
			if (segment.getElementCount() < 6) {
				// The count is checked first, so the reads of elements 1 and 5 below always have
				// at least six elements.
				throw new OAuthException(1102,
						"Invalid segment: Missing elements in DXS or DXS too short.");
			}

			/**
			 * 要素毎の長さのチェック
			 */
			for (int i = 0; i < segment.getElementCount(); i++) {
				Element element = segment.getElement(i);
				/* 要素定義の取得 */
				ElementDefinition field = (ElementDefinition) element.getDefinition();
				// Elements without a definition are not length-checked.
				if (field != null) {
					String value = element.getValue();
					// Only the upper bound is compared. For example, a DXS02 value of "DXX" has
					// length 3, which exceeds the maximum of 2, so it throws 1099.
					if (value.length() > field.getMaxLength()) {
						String message =
							"Value for field " + field.getName()
								+ " has length (" + value.length()
								+ ") outside of range [" + field.getMinLength() + ","
								+ field.getMaxLength() + "].";
						throw new OAuthException(1099,
								message);
					}
				}
			}

			/**
			 * DXS02は"DX"のみ許可
			 */
			if (!segment.getElement(1).getValue().equals("DX")) {
				throw new OAuthException(1106,
						"DXS02 should be 'DX'.");
			}

			/**
			 * DXS06はPとTの時だけOK
			 */
			String mode = segment.getElement(5).getValue();
			// The comparison is exact and case-sensitive, so "p" or "PT" is rejected with 1107.
			if (!mode.equals("P") && !mode.equals("T")) {
				throw new OAuthException(1107,
						"DXS06 should be 'P' or 'T'.");

			}
		}
	}
	
	
	/**
	 * バージョンを確認する
	 *
	 * @return バージョンが402以上ならtrue
	 */
	@Override
	public boolean isExtendedVersion() {
		// The version is set only by parseHeader from a DXS03 ending in "UCS"; without one it
		// stays empty and this returns false.
		String version = getVersion();
		if(SyntaxUtils.isEmpty(version)) {
			return false;
		}
		
		return (SyntaxUtils.parseVersion(version) >= 402);
	}

	/**
	 * DXSセグメントのパースを実行する<br>
	 * DXSで始まらない場合はエラー
	 *
	 * @return パースしたセグメント
	 * @throws OAuthException セグメントがDXSではない場合
	 */
	@Override
	public Segment parseHeader(EdiReader input, String currentSegment)
			throws OAuthException {

		// The text must be a whole DXS segment including its terminator, because the separators
		// are taken from fixed positions in it.
		if (!currentSegment.startsWith("DXS"))
			throw new OAuthException(1003,
					"Did not find DXS segment");

		/* セグメント情報のセット */
		char elementSeparator = currentSegment.charAt(3);
		char segmentSeparator = (char) currentSegment.charAt(currentSegment
				.length() - 1);

		Delimiters info = new Delimiters();
		info.setEscapeCharacter(getEscapeCharacter());
		info.setElementSeparator(elementSeparator);
		info.setSegmentTerminator(segmentSeparator);
		info.setComponentSeparator('\0');
		info.setRepetitionSeparator('\0');

		SegmentDefinition definition = getSegmentDefinition("DXS");
		// The builder calls run in this order: begin, delimiters, definition, parse, end. The
		// segment is fetched only after end.
		segmentBuilder.begin();
		segmentBuilder.setDelimiters(info);
		segmentBuilder.setDefinition(definition);
		segmentBuilder.parse(input, currentSegment);
		segmentBuilder.end();

		Segment segment = segmentBuilder.getSegment();
		/* DXS03が"UCS"で終わる場合はそこからバージョンを設定 */
		if (segment.getElementCount() >= 3) {
			// For example, "004010UCS" loses the "UCS" suffix to become "004010". Dropping one
			// trailing zero then gives "00401". Only a single trailing zero is removed.
			String secVersion = segment.getElement(2).getValue();
			if (secVersion.endsWith("UCS")) {
				String temp =
					secVersion.substring(0, secVersion.length() - 3);
				if (temp.endsWith("0"))
					temp = temp.substring(0, temp.length() - 1);
				setVersion(temp);
			}
		}

		// The delimiters are installed only after a successful parse. A header that throws earlier
		// leaves the previous delimiters in place.
		setDelimiters(info);
		return segment;
	}

	/**
	 * X12のセグメント定義を取得する
	 *
	 * @return セグメント定義（該当なしはnull）
	 */
	@Override
	public SegmentDefinition getSegmentDefinition(String segmentID) {
		// Only DXS and DXE have definitions here; ST, SE and any other ID return null.
		if ("DXS".equals(segmentID))
			return this.dxsDefinition;
		if ("DXE".equals(segmentID))
			return this.dxeDefinition;
		return null;
	}

	/**
	 * 常に空文字を返す
	 *
	 * @return 空文字
	 */
	@Override
	public String getControlNumber() {
		return "";
	}

	/**
	 * セグメントにDXSの定義を設定する
	 *
	 * @param segment Segment to copy definition into
	 */
	@Override
	public void applyHeaderDefinition(Segment segment) {
		segment.setDefinition(getSegmentDefinition("DXS"));
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void applyGroupDefinition(Segment segment) {
	}

	/**
	 * Copies to the new segment, then swaps its first and second values.
	 */
	@Override
	public void copySegment(Segment segment, Segment newSegment, int criteria) {
		// For example, copied values [A, B, C] end up as [B, A, C].
		super.copySegment(segment, newSegment, criteria);

		String tmp = newSegment.getValue(0);
		newSegment.setValue(0, newSegment.getValue(1));
		newSegment.setValue(1, tmp);
	}

	/**
	 * トランザクションセグメントを初期化する<br>
	 *
	 * @param identifier  Identifier for this segment
	 * @param counterparty 相手方の情報
	 * @param segment     対象セグメント
	 */
	@Override
	public void initTransactionSegment(
			TradingPartner counterparty,
			String identifier,
			Segment segment) {
		/**
		 * 相手方が指定されていればそのIDを、指定されていなければSTを設定する
		 */
		if (counterparty != null)
			segment.setCode(counterparty.getId(0));
		else
			segment.setCode("ST");

		/**
		 * 1番目の要素に識別子を設定する
		 */
		segment.setValue(0, identifier);
	}

	/**
	 * セグメントの制御番号が存在するかを検証する
	 *
	 * @param segment 対象セグメント
	 * @see Segment
	 */
	@Override
	public void validateControlNumber(Segment segment) {

		// An interchange header must have a value at index 3, and a transaction header at index 1.
		// Segments of any other kind are not checked.
		if (isInterchangeHeader(segment.getTag())) {
			if (!segment.hasValue(3)) {
				throw SyntaxUtils.missingElement(segment.getPosition(),
						"Control Number");
			}
		} else if (isTransactionHeader(segment.getTag())) {
			if (!segment.hasValue(1)) {
				throw SyntaxUtils.missingElement(segment.getPosition(),
						"Control Number");
			}
		}
	}

	/**
	 * Define a segment. This sets up the elements that can occur within the
	 * various segments
	 */
	private void defineSegment(String segment, SegmentDefinition definition) {

		((NamedDefinition)definition).setName(segment);
		definition.setTag(segment);

		if (SyntaxUtils.isSegment(segment, "DXS")) {
			// The arguments are name, data type code, minimum length, maximum length, optional
			// flag and description. validateHeader enforces the maximum lengths given here.
			addElement(definition, "DXS01", 3, 1, 10, false,
					"Communications ID");
			addElement(definition, "DXS02", 1, 2, 2, false,
					"Functional Identifier Code");
			addElement(definition, "DXS03", 3, 1, 12, false,
					"Version/Release/Industry Identifier Code");
			addElement(definition, "DXS04", 0, 1, 5, false,
					"Transmission Control Number");
			addElement(definition, "DXS05", 3, 1, 10, true,
					"Communications ID");
			addElement(definition, "DXS06", 1, 1, 1, true,
					"Test Indicator");
		} else if (SyntaxUtils.isSegment(segment, "DXE")) {
			addElement(definition, "DXE01", 4, 1, 5, false,
					"Transmission Control Number");
			addElement(definition, "DXE02", 4, 1, 6, false,
					"Number of Transaction Sets Included");
		}
	}

	/**
	 * Add an element to our definition
	 */
	private void addElement(SegmentDefinition definition, String name,
			int dataType, int minLength, int maxLength, boolean isOptional,
			String description) {
		definition.addElement(name, dataType, minLength, maxLength, isOptional,
				description);
	}

	/**
	 * セグメント名の一覧を設定する
	 *
	 */
	private void initSegmentNames() {
		this.segmentNames = new String[] {"DXS", "", "ST", "SE", "", "DXE",
		};
	}

	/** Setup all X12 segment definitions */
	private void initDefinitions() {
		// Clearing first keeps a repeated call from adding each element definition a second time.
		this.dxsDefinition.clear();
		this.dxeDefinition.clear();

		defineSegment("DXS", this.dxsDefinition);
		defineSegment("DXE", this.dxeDefinition);
	}
}
