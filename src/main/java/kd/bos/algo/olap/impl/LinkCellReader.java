package kd.bos.algo.olap.impl;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.Evaluator;
import kd.bos.algo.olap.mdx.Exp;
import kd.bos.algo.olap.mdx.SchemaReader;
import kd.bos.algo.olap.mdx.calc.Calc;

public class LinkCellReader {
    private final SchemaReader schemaReader;
    private final CubeEvaluateContext context;

    public LinkCellReader(ConnectionImpl con){
        this.schemaReader=con.getSchemaReader();
        this.context=con.getDatabase().getEvaluateContext();
    }

    public LinkCellReader(SchemaReader schemaReader,CubeEvaluateContext context){
        this.schemaReader=schemaReader;
        this.context=context;
    }

    /**
     * First copies the context from carryMembers, skipping measures and dimensions this cube
     * lacks, and re-resolves each member by unique name in this schema. Then each override
     * expression is evaluated in the current context and applied in order, so a later override can
     * see or replace an earlier one. Each call starts from a fresh evaluator (default context).
     */
    public Object get(Member[] carryMembers,String[] overideMembers) {
        Evaluator evaluator = context.createEvaluator();
        for (Member member : carryMembers) {
            if (member.isMeasure()||schemaReader.getCube().getDimension(member.getDimension().getName())==null) {
                continue;
            }
            evaluator.setContext(this.schemaReader.getMemberByUniqueName(member.getUniqueName()));
        }
        for(String memberExpr:overideMembers){
            Exp exp = this.context.parseExpression(memberExpr, true);// member表达式
            Calc calc = this.context.compileExpression(exp, false);
            Object evaluated=calc.evaluate(evaluator);
            if(!(evaluated instanceof Member)){
                // Every override expression must evaluate to a member.
                throw new OlapException("LinkValue "+memberExpr+" is not member.");
            }
            evaluator.setContext((Member)evaluated);
        }
        return evaluator.evaluateCurrent();
    }

}
