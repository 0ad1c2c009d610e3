package kd.bos.algo.olap.mdx.func;

import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.FunDef;
import kd.bos.algo.olap.mdx.FunFactory;
import kd.bos.algo.olap.mdx.FunTable;
import kd.bos.algo.olap.mdx.SimpleFuncResolver;
import kd.bos.algo.olap.mdx.Syntax;

/**
 * The built-in MDX functions and operators. Each function is a {@link FunDefBase} subclass
 * defined by one line below; overloads are separate definitions with the same name and syntax.
 */
public class BaseFunFactory extends FunFactory {
	public BaseFunFactory(FunTable funTable) {
		super(funTable);
	}

	public void defineFunctions() {
		defineRepeatingLast(new BracesFunDef());
		defineRepeatingLast(new ParenthesesFunDef());
		for (String operator : new String[] {"+", "-", "*", "/"}) {
			define(new ArithmeticFunDef(operator, Syntax.Infix));
		}
		define(new ArithmeticFunDef("-", Syntax.Prefix));
		for (String operator : new String[] {"=", "<>", "<", ">", "<=", ">="}) {
			define(new ComparisonFunDef(operator, Category.Numeric));
			define(new ComparisonFunDef(operator, Category.String));
		}
		define(new CurrentMemberFunDef());
		define(new NameFunDef());
		define(new LevelMembersFunDef());
		define(new ChildrenFunDef());
		define(new AggregateFunDef());
		defineRepeatingLast(new LinkValueFunDef());
		define(new ItemFunDef());
		define(new LevelsFunDef());
		define(new AllMemberFunDef());
		define(new DimensionMembersFunDef("Members", null));
		define(new DimensionMembersFunDef("LeafMembers", Boolean.TRUE));
		define(new DimensionMembersFunDef("NotLeafMembers", Boolean.FALSE));
		define(new ExceptFunDef());
		define(new GenerateFunDef(new int[] {Category.Set, Category.Set}));
		defineWithFlags(new GenerateFunDef(new int[] {Category.Set, Category.Set, Category.Symbol}), "ALL");
		define(new GenerateFunDef(new int[] {Category.Set, Category.String}));
		define(new GenerateFunDef(new int[] {Category.Set, Category.String, Category.String}));
		define(new IIfFunDef());
		define(new OrderCrossJoinFunDef(new int[] {Category.Set, Category.Set, Category.Value}));
		defineWithFlags(new OrderCrossJoinFunDef(new int[] {Category.Set, Category.Set, Category.Value, Category.Symbol}),
				"ASC", "DESC");
	}

	/**
	 * Defines a function whose last parameter may occur any number of times.
	 */
	private void defineRepeatingLast(FunDef funDef) {
		define(new SimpleFuncResolver(funDef, new String[0], true));
	}

	/**
	 * Defines a function with a Symbol parameter that accepts the given flags (e.g. ALL).
	 */
	private void defineWithFlags(FunDef funDef, String... flags) {
		define(new SimpleFuncResolver(funDef, flags, false));
	}
}
