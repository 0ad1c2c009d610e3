package kd.bos.algo.olap.mdx;

/**
 * A source of function definitions. It holds the {@link FunTable} being built and passes its
 * definitions on through the protected bridges, since the table's own methods are not visible
 * outside this package.
 */
public abstract class FunFactory {
	private final FunTable funTable;

	protected FunFactory(FunTable funTable) {
		this.funTable = funTable;
	}

	public abstract void defineFunctions();

	protected void define(FunDef funDef) {
		funTable.define(funDef);
	}

	protected void define(FuncResolver resolver) {
		funTable.define(resolver);
	}
}
