package kd.bos.algo.olap.mdx;

import kd.bos.algo.olap.util.IntHolder;

/**
 * Resolver for one function definition: the arguments must match its parameter categories, each
 * directly or through a counted implicit conversion (see {@link #conversionCost}).
 */
public class SimpleFuncResolver implements FuncResolver {
	private static final String[] NO_WORDS = new String[0];

	private final FunDef funDef;
	private final String[] reservedWords;
	private final boolean repeatLast;

	public SimpleFuncResolver(FunDef funDef) {
		this(funDef, NO_WORDS, false);
	}

	/**
	 * @param reservedWords the flags a Symbol parameter accepts (e.g. ALL); empty for any symbol
	 * @param repeatLast    whether the last parameter may occur any number of times, also none
	 */
	public SimpleFuncResolver(FunDef funDef, String[] reservedWords, boolean repeatLast) {
		this.funDef = funDef;
		this.reservedWords = reservedWords;
		this.repeatLast = repeatLast;
	}

	public String getName() {
		return funDef.getName();
	}

	public Syntax getSyntax() {
		return funDef.getSyntax();
	}

	public String[] getReservedWords() {
		return reservedWords;
	}

	public FunDef resolve(Exp[] args, IntHolder untransformedUpCastCount) {
		int[] categories = funDef.getParameterCategories();
		if (repeatLast ? args.length < categories.length - 1 : args.length != categories.length) {
			return null;
		}
		int count = 0;
		for (int i = 0; i < args.length; i++) {
			int category = categories[Math.min(i, categories.length - 1)];
			int cost = conversionCost(args[i], category);
			if (cost < 0 || (category == Category.Symbol && !isReservedWord(args[i]))) {
				return null;
			}
			count += cost;
		}
		untransformedUpCastCount.value += count;
		return funDef;
	}

	private boolean isReservedWord(Exp arg) {
		if (reservedWords.length == 0) {
			return true;
		}
		String word = ((Literal) arg).stringValue();
		for (int i = 0; i < reservedWords.length; i++) {
			if (reservedWords[i].equalsIgnoreCase(word)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Number of implicit conversions needed to pass the argument as the category, or -1 when it
	 * cannot be passed. Dimension to Hierarchy, Member/Tuple to Numeric or Value, Numeric to String
	 * and Value to Numeric cost 1, Value to String 2 (so an untyped value compares as a number);
	 * NULL passes as any scalar; an Unknown parameter accepts anything.
	 */
	private static int conversionCost(Exp arg, int category) {
		int from = arg.getCategory();
		if (from == category || category == Category.Unknown) {
			return 0;
		}
		switch (category) {
		case Category.Hierarchy:
			return from == Category.Dimension ? 1 : -1;
		case Category.Numeric:
			if (from == Category.Empty) {
				return 0;
			}
			return from == Category.Member || from == Category.Tuple || from == Category.Value ? 1 : -1;
		case Category.String:
			if (from == Category.Empty) {
				return 0;
			}
			return from == Category.Numeric ? 1 : from == Category.Value ? 2 : -1;
		case Category.Value:
			if (from == Category.Numeric || from == Category.String || from == Category.Logical
					|| from == Category.Empty) {
				return 0;
			}
			return from == Category.Member || from == Category.Tuple ? 1 : -1;
		default:
			return -1;
		}
	}
}
