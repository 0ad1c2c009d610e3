/*
 * Holds build and storage options as public, mutable fields with their defaults, and Engine.build
 * makes a default instance when given none. STORAGE_POLICY starts as the STORAGE_MEMORY value,
 * Memory, and rollupPolicy starts as null.
 */
package kd.bos.algo.olap;

public class OlapConfig
{
	public static String STORAGE_MEMORY="Memory";
	public static String STORAGE_INDEXED="Indexed";
	public boolean BUILD_FACT_IGNORENULLOTHER=true;//事实表是否忽略跟其他维度JOIN时找不到记录
	public boolean BUILD_AUTOJOINFACTSQL=true;//是否当事实表是SQL时，生成JOIN外键SQL
	public boolean BUILD_FULL_TOTAL=false;//当一个WITH SQL源包含多个维度时，指定是否要生成所有的合计值
	public boolean BUILD_FULL_TREE=false;//是否要填充跳级树的空缺节点
	public String STORAGE_POLICY=STORAGE_MEMORY;
	public RollupPolicy rollupPolicy;
	
	public boolean supportSelfData=false;//是否打开自身存储数据功能
	
	public boolean useSelfData=false;//使用自身数据
	
	public boolean multiThreadWhenPartitionBuild=true;//分区创建是否使用多线程
	
	public boolean FOREAS=false; //是否iquery
}
