package kd.bos.algo.olap.mdx.calc.impl;

import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Hierarchy;
import kd.bos.algo.olap.Level;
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
import kd.bos.algo.olap.mdx.type.TupleType;
import kd.bos.algo.olap.mdx.type.Type;

/**
 * Compiles an expression through Exp.compile and adapts the calc to the kind asked for: a member or
 * tuple becomes a one-element list, a one-member tuple a member, a dimension its default hierarchy,
 * and a member or tuple in a scalar context the value of the cell at it.
 */
public abstract class AbstractExpCompiler implements ExpCompiler {

  private final ExpResolver resolver;

  public AbstractExpCompiler(ExpResolver resolver) {
    this.resolver = resolver;
  }

  public ExpResolver getResolver() {
    return resolver;
  }

  public Calc compile(Exp exp) throws OlapException {
    return exp.compile(this);
  }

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
      return new GenericCalc(exp) {
        public Object evaluate(Evaluator evaluator) throws OlapException {
          Member[] members = tupleCalc.evaluateTuple(evaluator);
          for (int i = 0; i < members.length; i++) {
            if (members[i] == null || members[i].isNull()) {
              return null;
            }
          }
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
    final Calc calc = compileScalar(exp, false);
    if (calc instanceof StringCalc) {
      return (StringCalc) calc;
    }
    return new AbstractStringCalc(exp, new Calc[] {calc}) {
      public String evaluateString(Evaluator evaluator) throws OlapException {
        Object o = calc.evaluate(evaluator);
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
          IList list = DefaultListFactory.instance.createArrayList();
          list.add(tupleCalc.evaluateTuple(evaluator));
          return list;
        }

        public Type getType() {
          return new SetType(exp.getType());
        }
      };
    }
    if (category != Category.Set) {
      throw cannotConvert(exp, "Set");
    }
    final Calc calc = compile(exp);
    if (calc instanceof ListCalc) {
      return (ListCalc) calc;
    }
    return new AbstractListCalc(exp, new Calc[] {calc}) {
      public IList evaluateList(Evaluator evaluator) throws OlapException {
        return (IList) calc.evaluate(evaluator);
      }
    };
  }

  public MemberCalc compileMember(Exp exp) throws OlapException {
    int category = exp.getCategory();
    if (category == Category.Tuple) {
      if (isTupleCall(exp) && ((FunCall) exp).getArgCount() == 1) {
        return compileMember(((FunCall) exp).getArg(0));
      }
      Type type = exp.getType();
      if (!(type instanceof TupleType) || ((TupleType) type).elementTypes.length != 1) {
        throw cannotConvert(exp, "Member");
      }
      final TupleCalc tupleCalc = compileTuple(exp);
      return new AbstractMemberCalc(exp, new Calc[] {tupleCalc}) {
        public Member evaluateMember(Evaluator evaluator) throws OlapException {
          return tupleCalc.evaluateTuple(evaluator)[0];
        }

        public Type getType() {
          return ((TupleType) exp.getType()).elementTypes[0];
        }
      };
    }
    if (category != Category.Member) {
      throw cannotConvert(exp, "Member");
    }
    final Calc calc = compile(exp);
    if (calc instanceof MemberCalc) {
      return (MemberCalc) calc;
    }
    return new AbstractMemberCalc(exp, new Calc[] {calc}) {
      public Member evaluateMember(Evaluator evaluator) throws OlapException {
        return (Member) calc.evaluate(evaluator);
      }
    };
  }

  public TupleCalc compileTuple(Exp exp) throws OlapException {
    int category = exp.getCategory();
    if (category == Category.Member) {
      final MemberCalc memberCalc = compileMember(exp);
      return new AbstractTupleCalc(exp, new Calc[] {memberCalc}) {
        public Member[] evaluateTuple(Evaluator evaluator) throws OlapException {
          return new Member[] {memberCalc.evaluateMember(evaluator)};
        }

        public Type getType() {
          return new TupleType(new Type[] {exp.getType()});
        }
      };
    }
    if (category != Category.Tuple) {
      throw cannotConvert(exp, "Tuple");
    }
    final Calc calc = compile(exp);
    if (calc instanceof TupleCalc) {
      return (TupleCalc) calc;
    }
    return new AbstractTupleCalc(exp, new Calc[] {calc}) {
      public Member[] evaluateTuple(Evaluator evaluator) throws OlapException {
        return (Member[]) calc.evaluate(evaluator);
      }
    };
  }

  public LevelCalc compileLevel(Exp exp) throws OlapException {
    if (exp.getCategory() != Category.Level) {
      throw cannotConvert(exp, "Level");
    }
    final Calc calc = compile(exp);
    if (calc instanceof LevelCalc) {
      return (LevelCalc) calc;
    }
    return new AbstractLevelCalc(exp, new Calc[] {calc}) {
      public Level evaluateLevel(Evaluator evaluator) throws OlapException {
        return (Level) calc.evaluate(evaluator);
      }
    };
  }

  public HierarchyCalc compileHierarchy(Exp exp) throws OlapException {
    int category = exp.getCategory();
    if (category == Category.Dimension) {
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
    if (category != Category.Hierarchy) {
      throw cannotConvert(exp, "Hierarchy");
    }
    final Calc calc = compile(exp);
    if (calc instanceof HierarchyCalc) {
      return (HierarchyCalc) calc;
    }
    return new AbstractHierarchyCalc(exp, new Calc[] {calc}) {
      public Hierarchy evaluateHierarchy(Evaluator evaluator) throws OlapException {
        return (Hierarchy) calc.evaluate(evaluator);
      }
    };
  }

  public DimensionCalc compileDimension(Exp exp) throws OlapException {
    if (exp.getCategory() != Category.Dimension) {
      throw cannotConvert(exp, "Dimension");
    }
    final Calc calc = compile(exp);
    if (calc instanceof DimensionCalc) {
      return (DimensionCalc) calc;
    }
    return new AbstractDimensionCalc(exp, new Calc[] {calc}) {
      public Dimension evaluateDimension(Evaluator evaluator) throws OlapException {
        return (Dimension) calc.evaluate(evaluator);
      }
    };
  }

  /**
   * Whether the expression is a tuple written as (m1, m2, ...).
   */
  private static boolean isTupleCall(Exp exp) {
    return exp instanceof FunCall && ((FunCall) exp).isCallToTuple();
  }

  private static OlapException cannotConvert(Exp exp, String category) {
    return new OlapException("Can't convert " + exp.toMdx() + " to " + category + ".");
  }
}
