/*
 * Resolution works out the element type from the arguments, and a tuple anywhere makes the result
 * a set of tuples. Compilation turns every argument into a list calc. Each evaluation concatenates
 * those lists in argument order, keeping duplicates and dropping nulls.
 */
package kd.bos.algo.olap.mdx.func;

import java.util.Iterator;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.Syntax;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.ListCalc;
import kd.bos.algo.olap.mdx.calc.impl.AbstractListCalc;
import kd.bos.algo.olap.mdx.type.MemberType;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.TupleType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * {@code {e1, e2, ...}}: a set of the given members, tuples and (flattened) sets. When any element
 * is a tuple the set is a set of tuples, and single members become one-member tuples.
 */
class BracesFunDef extends FunDefBase {

	BracesFunDef() {
		// any number of arguments (the resolver repeats the last parameter)
		super("{}", Syntax.Braces, Category.Set, new int[] {Category.Unknown});
	}

	protected Type getResultType(Exp[] args) throws OlapException {
		// The first member type found is kept, but a tuple type anywhere returns at once. Example:
		// {m1, (m2, m3)} becomes a set of tuples.
		Type memberType = null;
		for (int i = 0; i < args.length; i++) {
			Type type = elementType(args[i]);
			if (type instanceof TupleType) {
				return new SetType(type);
			}
			if (memberType == null) {
				memberType = type;
			}
		}
		// With no arguments, the element type is a member type with no hierarchy.
		return new SetType(memberType != null ? memberType : MemberType.forHierarchy(null));
	}

	private static Type elementType(Exp arg) throws OlapException {
		// Scalar arguments, such as a number or a string, fail here during resolution.
		if (!arg.isSet() && !arg.isMember()) {
			throw new OlapException("{} accepts only members, tuples and sets, not " + arg.toMdx() + ".");
		}
		Type type = arg.getType();
		// A set argument contributes its element type, so nested sets flatten instead of producing
		// a set of sets.
		return arg.getCategory() == Category.Set && type instanceof SetType ? ((SetType) type).getElementType() : type;
	}

	public Calc compileCall(FunCall call, ExpCompiler compiler) throws OlapException {
		Exp[] args = call.getArgs();
		// a member or tuple argument compiles to a one-element list
		final ListCalc[] calcs = new ListCalc[args.length];
		for (int i = 0; i < args.length; i++) {
			calcs[i] = compiler.compileList(args[i]);
		}
		// Reads the type that resolution set on the call, so the call must be resolved before it
		// is compiled.
		final boolean tuples = ((SetType) call.getType()).getElementType() instanceof TupleType;
		return new AbstractListCalc(call, calcs) {
			public IList evaluateList(Evaluator evaluator) throws OlapException {
				IList list = DefaultListFactory.instance.createArrayList();
				for (int i = 0; i < calcs.length; i++) {
					for (Iterator it = calcs[i].evaluateList(evaluator).iterator(); it.hasNext();) {
						add(list, it.next(), tuples);
					}
				}
				return list;
			}
		};
	}

	private static void add(IList list, Object element, boolean tuples) {
		// Null elements are dropped, so an empty member contributes nothing.
		if (element == null) {
			return;
		}
		// In a set of tuples, a bare member becomes a one-element Member array so that all
		// elements share the tuple shape.
		list.add(tuples && element instanceof Member ? new Member[] {(Member) element} : element);
	}
}
