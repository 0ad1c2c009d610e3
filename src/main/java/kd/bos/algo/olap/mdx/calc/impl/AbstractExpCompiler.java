/*
 * Each public method first checks the expression's category. It then either calls compile, which
 * hands this compiler to Exp.compile so nested arguments come back through the same typed methods,
 * or wraps the compiled child in an anonymous adapter calc. compileAs is the one gate that throws
 * on a mismatch and casts the result. The numeric and boolean methods of ExpCompiler are left to
 * subclasses, and no state is kept between calls.
 */
package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.collection.DefaultListFactory;
import kd.bos.algo.olap.collection.IList;
import kd.bos.algo.olap.mdx.Category;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.ExpResolver;
import kd.bos.algo.olap.mdx.FunCall;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.DimensionCalc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.calc.HierarchyCalc;
import kd.bos.algo.olap.mdx.calc.LevelCalc;
import kd.bos.algo.olap.mdx.calc.ListCalc;
import kd.bos.algo.olap.mdx.calc.MemberCalc;
import kd.bos.algo.olap.mdx.calc.StringCalc;
import kd.bos.algo.olap.mdx.calc.TupleCalc;
import kd.bos.algo.olap.mdx.type.HierarchyType;
import kd.bos.algo.olap.mdx.type.SetType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * Compiles an expression through Exp.compile and adapts the calc to the kind asked for: a member or
 * tuple becomes a one-element list, a dimension its default hierarchy, a scalar a string, and a
 * member or tuple in a scalar context the value of the cell at it.
 */
public abstract class AbstractExpCompiler implements ExpCompiler {

  /**
   * The expressions compiled are already resolved, so the resolver is not kept.
   */
  public AbstractExpCompiler(ExpResolver resolver) {
  }

  public Calc compile(Exp exp) throws OlapException {
    return exp.compile(this);
  }

  /**
   * A member, or a literal tuple (m1, m2) whose arguments are each compiled as members, becomes a
   * MemberValueCalc. Other tuples get a runtime adapter, and anything else compiles unchanged. The
   * specific flag is not read.
   */
  public Calc compileScalar(Exp exp, boolean specific) throws OlapException {
    int category = exp.getCategory();
    if (category == Category.Member) {
      return new MemberValueCalc(exp, new MemberCalc[] {compileMember(exp)});
    }
    if (category == Category.Tuple) {
      if (isTupleCall(exp)) {
        Exp[] args = ((FunCall) exp).getArgs();
        MemberCalc[] memberCalcs = new MemberCalc[args.length];
        for (int i = 0; i < args.length; i++) {
          memberCalcs[i] = compileMember(args[i]);
        }
        return new MemberValueCalc(exp, memberCalcs);
      }
      // A computed tuple (e.g. Item): the members are known only at evaluation.
      final TupleCalc tupleCalc = compileTuple(exp);
      // Overriding getCalcs exposes tupleCalc as this calc's child to anything that walks the calc
      // tree.
      return new GenericCalc(exp) {
        public Object evaluate(Evaluator evaluator) throws OlapException {
          Member[] members = tupleCalc.evaluateTuple(evaluator);
          for (int i = 0; i < members.length; i++) {
            // Any null or null-flagged member makes the whole value null without evaluating a
            // cell; for example, (A, null) gives null.
            if (members[i] == null || members[i].isNull()) {
              return null;
            }
          }
          // Otherwise the tuple is pushed as the context, and the cell at it is read from the
          // evaluator that push returns.
          return evaluator.push(members).evaluateCurrent();
        }

        public Calc[] getCalcs() {
          return new Calc[] {tupleCalc};
        }
      };
    }
    return compile(exp);
  }

  public StringCalc compileString(Exp exp) throws OlapException {
    // Going through compileScalar means a member or tuple yields the string of its cell value, not
    // of the member itself.
    final Calc calc = compileScalar(exp, false);
    if (calc instanceof StringCalc) {
      return (StringCalc) calc;
    }
    return new AbstractStringCalc(exp, new Calc[] {calc}) {
      public String evaluateString(Evaluator evaluator) throws OlapException {
        Object o = calc.evaluate(evaluator);
        // Null stays null and anything else uses toString; for example, an Integer 5 gives "5".
        return o == null ? null : o.toString();
      }
    };
  }

  public ListCalc compileList(Exp exp) throws OlapException {
    int category = exp.getCategory();
    if (category == Category.Member) {
      final MemberCalc memberCalc = compileMember(exp);
      return new AbstractListCalc(exp, new Calc[] {memberCalc}) {
        public IList evaluateList(Evaluator evaluator) throws OlapException {
          IList list = DefaultListFactory.instance.createMemberList();
          Member member = memberCalc.evaluateMember(evaluator);
          // A null member gives an empty list rather than a list holding null.
          if (member != null) {
            list.add(member);
          }
          return list;
        }

        public Type getType() {
          return new SetType(exp.getType());
        }
      };
    }
    if (category == Category.Tuple) {
      final TupleCalc tupleCalc = compileTuple(exp);
      return new AbstractListCalc(exp, new Calc[] {tupleCalc}) {
        public IList evaluateList(Evaluator evaluator) throws OlapException {
          // A plain array list is used because the element is a Member[]; the tuple is added even
          // if it holds null members.
          IList list = DefaultListFactory.instance.createArrayList();
          list.add(tupleCalc.evaluateTuple(evaluator));
          return list;
        }

        public Type getType() {
          return new SetType(exp.getType());
        }
      };
    }
    return compileAs(exp, Category.Set, ListCalc.class, "Set");
  }

  public MemberCalc compileMember(Exp exp) throws OlapException {
    return compileAs(exp, Category.Member, MemberCalc.class, "Member");
  }

  /**
   * ExpCompiler declares no tuple method, so tuple calcs are reached only through compileScalar
   * and compileList.
   */
  private TupleCalc compileTuple(Exp exp) throws OlapException {
    return compileAs(exp, Category.Tuple, TupleCalc.class, "Tuple");
  }

  public LevelCalc compileLevel(Exp exp) throws OlapException {
    return compileAs(exp, Category.Level, LevelCalc.class, "Level");
  }

  /**
   * A dimension is accepted where a hierarchy is expected and becomes its default hierarchy at
   * evaluation.
   */
  public HierarchyCalc compileHierarchy(Exp exp) throws OlapException {
    if (exp.getCategory() == Category.Dimension) {
      final DimensionCalc dimensionCalc = compileDimension(exp);
      return new AbstractHierarchyCalc(exp, new Calc[] {dimensionCalc}) {
        public Hierarchy evaluateHierarchy(Evaluator evaluator) throws OlapException {
          Dimension dimension = dimensionCalc.evaluateDimension(evaluator);
          return dimension == null ? null : dimension.getDefaultHierarchy();
        }

        public Type getType() {
          return HierarchyType.forType(exp.getType());
        }
      };
    }
    return compileAs(exp, Category.Hierarchy, HierarchyCalc.class, "Hierarchy");
  }

  public DimensionCalc compileDimension(Exp exp) throws OlapException {
    return compileAs(exp, Category.Dimension, DimensionCalc.class, "Dimension");
  }

  /**
   * Compiles an expression that must be of the category; the calc of each such expression is of
   * the kind asked for.
   */
  private <T extends Calc> T compileAs(Exp exp, int category, Class<T> kind, String name) throws OlapException {
    // The declared category decides: for example, a Dimension passed to compileMember fails here
    // with "Can't convert … to Member.".
    if (exp.getCategory() != category) {
      throw cannotConvert(exp, name);
    }
    // Class.cast throws ClassCastException if the expression's compile returned a calc of another
    // kind.
    return kind.cast(compile(exp));
  }

  /**
   * Whether the expression is a tuple written as (m1, m2, ...).
   */
  private static boolean isTupleCall(Exp exp) {
    // Only a FunCall that reports itself as the tuple constructor counts; a function that merely
    // returns a tuple does not.
    return exp instanceof FunCall && ((FunCall) exp).isCallToTuple();
  }

  private static OlapException cannotConvert(Exp exp, String category) {
    return new OlapException("Can't convert " + exp.toMdx() + " to " + category + ".");
  }
}
