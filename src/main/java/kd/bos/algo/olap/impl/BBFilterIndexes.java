/*
 * Builds a set of BBFilterIndex filters over groups of cube dimensions and asks whether a member
 * tuple was seen in every filter or in at least one. Groups come from the schema's relations when
 * it defines any, otherwise defaultInit picks them. add feeds one tuple to every filter, and inAll
 * or inOne query them after the filters are filled.
 */
package kd.bos.algo.olap.impl;

import java.util.ArrayList;

import kd.bos.algo.olap.Cube;
import kd.bos.algo.olap.Dimension;
import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.Relation;

public class BBFilterIndexes {
	/**
	 * Default of 5 filters and 3 dimensions per filter, overridable by system properties; a
	 * non-numeric property makes Integer.parseInt throw during class initialisation.
	 */
	private static int	RELATION_COUNT;
	private static int	DIM_PER_RELATION;
	static {
		RELATION_COUNT = 5;
		DIM_PER_RELATION= 3;
		String property = System.getProperty("OLAP_BBFILTER_RELATION_COUNT");
		if (property!= null) { RELATION_COUNT = Integer.parseInt(property); }
		property = System.getProperty("OLAP_BBFILTER_DIM_PER_RELATION");
		if (property!= null) { DIM_PER_RELATION = Integer.parseInt(property); }
	}
	
	private BBFilterIndex[] indexes;

	public BBFilterIndexes(BBFilterIndex[] indexes) {
		this.indexes = indexes;
	}

	public BBFilterIndexes(Cube cube) {
		Relation[] relations= cube.getSchema().getRelations();
		if (relations ==null || relations.length<=0) {
			defaultInit(cube);
		} else {
			initByRelation(relations, cube);
		}
	}
	
	/**
	 * One filter per relation, built from its dimensions with at least two members. Once the
	 * running cardinality product turns negative the dimension that caused it and the rest of that
	 * relation are dropped. A relation with no usable dimension still yields a filter with empty
	 * arrays.
	 */
	public void initByRelation(Relation[] relations, Cube cube) {
		ArrayList<BBFilterIndex> filterIndexList = new ArrayList<BBFilterIndex>();
		ArrayList<Integer> usedDimList= new ArrayList<Integer>();
		ArrayList<Integer> cardList = new ArrayList<Integer>();
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		
		long cardProduct = 1;
		for (Relation relation : relations) {
			cardProduct = 1;
			cardList.clear();
			indexList.clear();
			Dimension[] dims = relation.getDimensions();	
			for (int j = 0; j < dims.length; j++) {
				int card = ((DimensionImpl) dims[j]).getMemberCount();
				if (card < 2) 
					continue;
				cardProduct *= card;
				if (cardProduct < 0) 
					break;
				cardList.add(card);
				// the filter picks members by the dimension's ordinal in the cube
				int ordinal = dims[j].getOrdinal(cube);
				indexList.add(ordinal);
				if(!usedDimList.contains(ordinal))
					usedDimList.add(ordinal);
			}	
			int[] cards = new int[cardList.size()];
			int[] indexes = new int[indexList.size()];
			for (int j = 0; j < cards.length; j++) {
				cards[j] = cardList.get(j);
				indexes[j] = indexList.get(j);
			}	
			BBFilterIndex filterIndex = new BBFilterIndex(cards, indexes);
			filterIndexList.add(filterIndex);
		}
		this.indexes = filterIndexList.toArray(new BBFilterIndex[filterIndexList.size()]);
	}
	
	public void defaultInit(Cube cube) {
		ArrayList<BBFilterIndex> filterIndexList = new ArrayList<BBFilterIndex>();
		ArrayList<Integer> usedDimList= new ArrayList<Integer>();
		defaultInit(cube, filterIndexList, usedDimList);
	}
	
	/**
	 * First tries a star group of up to three non-time, non-parent-child, single-level dimensions
	 * with at least two members. If fewer than two qualify, the used list is cleared so those
	 * dimensions can be reused below. Further groups then take unused dimensions of at least two
	 * members, up to DIM_PER_RELATION each, until RELATION_COUNT filters exist or fewer than two
	 * dimensions remain. For example, with defaults and six eligible dimensions the star takes
	 * three and one more group takes the other three, giving two filters.
	 */
	public void defaultInit(Cube cube, ArrayList<BBFilterIndex> filterIndexList, ArrayList<Integer> usedDimList) {
		Dimension[] dims = cube.getDimensions();
		
		ArrayList<Integer> cardList = new ArrayList<Integer>();
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		
		long cardProduct = 1;	
		
		//先选择一个星型
		for (int i = 0; i < dims.length; i++) {
			if (dims[i].isTimeDimension() || dims[i].isParentChildrenDimension()) 
				continue;
			if(dims[i].getDefaultHierarchy().getLevels().length != 1)  //只考虑星型
				continue;
			
			int card = ((DimensionImpl) dims[i]).getMemberCount();
			if (card < 2) 
				continue;
			cardProduct *= card;
			if (cardProduct < 0) 
				break;
			cardList.add(card);
			indexList.add(i);
			usedDimList.add(i);
			// The size check runs after adding, so the star stops at three dimensions.
			if(usedDimList.size()>2)   //已用维度超过两个就跳出
				break;
		}
		
		if(indexList.size() >1) {
			int[] cards = new int[cardList.size()];
			int[] indexes = new int[indexList.size()];
			for (int i = 0; i < cards.length; i++) {
				cards[i] = cardList.get(i);
				indexes[i] = indexList.get(i);
			}	
			BBFilterIndex filterIndex = new BBFilterIndex(cards, indexes);
			filterIndexList.add(filterIndex);
		} else {
			// Only reached when no star filter was added.
			usedDimList.clear();	
		}	
		
		while(filterIndexList.size()<RELATION_COUNT) {
			cardProduct = 1;
			cardList.clear();
			indexList.clear();
			for (int i = 0; i < dims.length; i++) {
				
				if(usedDimList.contains(i))
					continue;
				
				int card = ((DimensionImpl) dims[i]).getMemberCount();
				if (card < 2) 
					continue;
				cardProduct *= card;
				if (cardProduct < 0) 
					break;
				cardList.add(card);
				indexList.add(i);	
				usedDimList.add(i);
				if(cardList.size()>=DIM_PER_RELATION)
					break;
			}	
			// A group of one dimension adds no filter and ends the search; that dimension stays
			// marked as used.
			if(cardList.size()<2)
				break;
			int[] cards = new int[cardList.size()];
			int[] indexes = new int[indexList.size()];
			for (int i = 0; i < cards.length; i++) {
				cards[i] = cardList.get(i);
				indexes[i] = indexList.get(i);
			}	
			BBFilterIndex filterIndex = new BBFilterIndex(cards, indexes);
			filterIndexList.add(filterIndex);
		}
		
		this.indexes = filterIndexList.toArray(new BBFilterIndex[filterIndexList.size()]);
	}
	
	

	public void add(Member[] members) {
		for (BBFilterIndex index : this.indexes) {
			index.add(members);
		}
	}

	/**
	 * With no filters this returns true.
	 */
	public boolean inAll(Member[] members) {
		for (int i = 0; i < this.indexes.length; i++) {
			if (!this.indexes[i].get(members)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With no filters this returns false.
	 */
	public boolean inOne(Member[] members) {
		for (int i = 0; i < this.indexes.length; i++) {
			if (this.indexes[i].get(members)) {
				return true;
			}
		}
		return false;
	}

}
