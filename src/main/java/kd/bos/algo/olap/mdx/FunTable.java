/*
 * Builds, once when the class loads, the single table of MDX functions that FunCall.resolve
 * consults. The constructor marks NULL as reserved and runs each factory's defineFunctions,
 * passing this table in. It then groups every resolver gathered by define under a key made from
 * the upper-cased name and the syntax. getDef picks, among the resolvers under a call's key, the
 * one that needs the fewest untransformed up-casts of its arguments.
 */
package kd.bos.algo.olap.mdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.mdx.func.BaseFunFactory;
import kd.bos.algo.olap.util.IntHolder;

/**
 * Repository for a set of {@link kd.bos.algo.olap.mdx.FunDef}.
 *
 * <p>The function table is keyed by function name and syntax.
 * Each entry is a list of resolvers, because a function can be overloaded.
 */
public class FunTable {
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only table.
	 */
	public static FunTable instance=new FunTable();
    private final List resolvers;
    private final HashSet reservedWords;
    private final HashSet propertyWords;
    private HashMap<String,ArrayList<FuncResolver>> mapNameToResolvers;//一个名字对应多个参数类型不同Resolver

    private FunFactory[] funFactorys;
    
    private FunTable() {
    	resolvers=new ArrayList();
    	reservedWords=new HashSet();
    	propertyWords=new HashSet();
    	mapNameToResolvers=new HashMap<String,ArrayList<FuncResolver>>();
    	funFactorys=new FunFactory[]{new BaseFunFactory(this)};
    	init();
    }
    

    private void init(){
        defineReserved("NULL");
        for (int i = 0; i < funFactorys.length; i++) {
			funFactorys[i].defineFunctions();
		}
        int c=resolvers.size();
        // Indexing runs after all factories have run, so a resolver passed to define later joins
        // the list but not the lookup map.
        for (int i=0;i<c;i++) {
        	FuncResolver resolver=(FuncResolver)resolvers.get(i);
        	String key=makeResolverKey(resolver.getName(),resolver.getSyntax());
        	ArrayList<FuncResolver> v=mapNameToResolvers.get(key);
        	if (v==null) {
        		v=new ArrayList<FuncResolver>();
        		mapNameToResolvers.put(key, v);
			}
        	v.add(resolver);
    	}
    }

    protected void define(FunDef funDef) {
        define(new SimpleFuncResolver(funDef));
    }

    /**
     * A resolver with Property syntax also makes its name a property word, and each resolver's
     * reserved words are registered; lookups in both sets ignore case.
     */
    protected void define(FuncResolver resolver) {
        if (resolver.getSyntax()==Syntax.Property)
            defineProperty(resolver.getName());
        resolvers.add(resolver);
        String rw[]=resolver.getReservedWords();
        for (int i = 0; i < rw.length; i++) {
			defineReserved(rw[i]);
		}
    }

    public boolean isReserved(String s) {
        return reservedWords.contains(s.toUpperCase());
    }

    protected void defineReserved(String s) {
        reservedWords.add(s.toUpperCase());
    }

    public boolean isProperty(String s) {
        return propertyWords.contains(s.toUpperCase());
    }

    protected void defineProperty(String s) {
        propertyWords.add(s.toUpperCase());
    }

    /**
     * Upper-casing makes lookup ignore case, while the syntax part keeps a function apart from an
     * operator or property of the same name.
     */
    private static String makeResolverKey(String name, Syntax syntax) {
        return (name.toUpperCase()) + "$" + syntax;
    }

    public FunDef getDef(FunCall call) throws OlapException {
        String key=makeResolverKey(call.getFunction(), call.getSyntax());
        ArrayList<FuncResolver> v=mapNameToResolvers.get(key);
        if (v==null||v.isEmpty()){
        	throw new FunctionException("函数不匹配，可能是函数名不存在或者参数类型错误:\n"+call.toMdx());
        }
        //查找最匹配的
        IntHolder untransformedUpCastCount=new IntHolder(0);
        int minUpCastCount=Integer.MAX_VALUE;
        int matchCount = 0;
        FunDef findDef=null; 
        // Example: resolvers needing 2 up-casts, 0 up-casts and no match give the one needing 0,
        // while two resolvers that both need 0 raise the ambiguity error. A lower count resets the
        // tally to one, so ties matter only at the minimum.
        for (FuncResolver f : v) {
        	// Reset for each candidate, so every count starts from zero.
        	untransformedUpCastCount.value=0;
			FunDef t=f.resolve(call.getArgs(),untransformedUpCastCount);
			if (t==null)//为null表示参数类型无法匹配
				continue;
			int c=untransformedUpCastCount.value;
			if (c<minUpCastCount){
				minUpCastCount=c;
				findDef=t;
				matchCount=1;
			}else if (c==minUpCastCount){
				matchCount++;
			}				
		}
    	switch(matchCount){
    	case 1:
    		return findDef;
    	case 0:
    		throw new FunctionException("函数不匹配，可能是函数名不存在或者参数类型错误:\n"+call.toMdx());
		default:
			throw new FunctionException("参数类型不明确，导致多个函数匹配:\n"+call.toMdx());
    	}
    }
    
}
