/*
 * Represents one function or operator call in an MDX expression tree as a name, argument
 * expressions and the syntax it was written in. resolve first resolves the arguments in place,
 * then asks FunTable for the matching FunDef and hands the call to that definition's resolveCall.
 * compile works only after setResolved has marked the call, and then also delegates to that
 * FunDef. While no FunDef is attached, unparse falls back to the syntax's own rendering.
 */
package kd.bos.algo.olap.mdx;

import java.io.IOException;
import java.io.ObjectInputStream;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.calc.Calc;
import kd.bos.algo.olap.mdx.calc.ExpCompiler;
import kd.bos.algo.olap.mdx.type.Type;
import kd.bos.algo.olap.util.Walkable;

import org.apache.log4j.Logger;

/**
 * A <code>FunCall</code> is a function or operator call.
*/
public class FunCall extends ExpBase implements Walkable {
	private static final long serialVersionUID = -3537813866095205073L;
	private static Logger logger=Logger.getLogger(FunCall.class);
    /**
     * Transient, so a deserialized or cloned call has no definition until it is resolved again;
     * getCategory and compile need it to be set.
     */
    private transient FunDef funDef;
    private String function;
    private Exp[] args;
    private Syntax syntax;
    private Type type;
    private boolean isWrapSortOrFilter;
    private boolean resolved;
    /**
     * Creates a FunCall.
     *
     * @param fun  Function name, or symbol for the operator
     * @param args List of argument expressions
     */
    public FunCall(String fun, Exp[] args) {
        this(fun, args, Syntax.Function);
    }

    /**
     * Creates a FunCall.
     *
     * @param fun    Function name, or symbol for the operator
     * @param args   List of argument expressions
     * @param syntax Call syntax
     */
    public FunCall(
            String fun, Exp[] args, Syntax syntax) {
        this.function = fun;
        this.args = args;
        this.syntax = syntax;
    }

    public FunDef getFunDef(){
    	return funDef;
    }
    
    public Syntax getSyntax() {
        return syntax;
    }

    /**
     * The copy keeps the name, the syntax and deep-copied arguments, but not the definition, type,
     * resolved flag or sort/filter flag, so it must be resolved again.
     */
    public Object clone() {
        Exp[] clone=new Exp[args.length];
        for (int i = 0; i < clone.length; i++) {
			clone[i]=(Exp)args[i].clone();
		}
        return new FunCall(function,clone,syntax);
    }

    /**
     * The name match ignores case, so Sum and SUM count as the same call.
     */
    public boolean isCallTo(String fName) {
        if (fName.compareToIgnoreCase(this.function)==0)
            return true;
        else
            return false;
    }
    
    /**
     * Formula.resolve uses this test to accept a parenthesised tuple as a member expression.
     */
    public boolean isCallToTuple(){
    	if (this.syntax==Syntax.Parentheses)
    		return true;
    	else 
    		return false;
    }

    public Exp[] getArgs() {
        return args;
    }

    public Object[] getChildren() {
        return args;
    }

    public Exp getArg(int index) {
    	if (args==null)
    			return null;
    		else
    			return args[index];
    }

    public int getArgCount() {
    	if (args==null)
        	return 0;
        else
        	return args.length;
    }

    public String getFunction() {
        return this.function;
    }
    
    public String getFunName() {
        return this.function;
    }
    public int getCategory() {
        return funDef.getReturnCategory();
    }

    public Exp resolve(ExpResolver resolver) throws OlapException {
        // resolve never sets this flag itself; once a caller marks the call resolved, later
        // resolve calls return it unchanged.
        if (resolved)
        	return this;
        for (int i = 0; i < args.length; i++) {
        	Exp orgArg=args[i];
            // Arguments are replaced in the shared array, so getArgs and getChildren show the
            // resolved children.
            args[i] = resolver.resolve(args[i]);
            if (args[i] == null){
            	throw new OlapException("Parse error,can't resolver expression "+orgArg.toMdx());
            }
        }
        this.funDef = FunTable.instance.getDef(this);
        return funDef.resolveCall(resolver,this);
    }


    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return this.type;
    }

    public void unparse(StringBuilder sb) {
        if (funDef!=null)
        	funDef.unparse(args, sb);
        else
        	syntax.unparse(function, args, sb);
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        //maintain object equality
        syntax = Syntax.get(syntax.getOrdinal());
	}
	public boolean isResolved() {
		return resolved;
	}
	public void setResolved(boolean resolved) {
		this.resolved = resolved;	}
    public Calc compile(ExpCompiler compiler) throws OlapException {
    	if (resolved)
    		return funDef.compileCall(this, compiler);
    	else
    		throw new OlapException("Unresolved expression.");
    }
    
    public boolean isWrapSortOrFilter() {
        return isWrapSortOrFilter;
    }

    public void setWrapSortOrFilter(boolean isWrapSortOrFilter) {
        this.isWrapSortOrFilter = isWrapSortOrFilter;
    }

    
}
