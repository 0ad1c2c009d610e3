/*
 * Turns the rows of a source Table into member tree nodes for one level, as described by its
 * LevelDef. The constructor prepares Field readers for the key column, for the optional parent,
 * child and orderBy columns, and for each property column. fetch is called once per row with the
 * parent node and returns either a new node or the one already built for that row's child key.
 * finish is called after all rows, to write the data type of each property onto the level.
 */
package kd.bos.algo.olap.impl;

import java.util.HashMap;

import kd.bos.algo.olap.OlapException;
import kd.bos.algo.olap.dbsource.Table;
import kd.bos.algo.olap.def.LevelDef;
import kd.bos.algo.olap.def.PropertyDef;
import kd.bos.algo.olap.util.Util;

 class LevelFetch {
    Field field;
    Field[] propFields=new Field[0];
    PropertyDef[] props=new PropertyDef[0];
    String[] propDataTypes=new String[0];
    LevelImpl level;
    LevelDef def;

    Field childField=null;
    Field parentField=null;

    Field orderByField=null;

    LevelFetch(LevelImpl _level,LevelDef _def) {
        this.def=_def;
        this.level=_level;
        this.field  = new Field(def.column);
        // The key field takes the level's type code.
        this.field.type = this.level.levelType;
        if (def.parentColumn != null) {
            this.parentField = new Field(def.parentColumn);
        }
        if (def.childColumn != null) {
            this.childField = new Field(def.childColumn);
        }

        if (def.properties != null) {
            props=def.properties;
            propFields = new Field[props.length];
            propDataTypes=new String[props.length];
            for (int i = 0; i < propFields.length; i++) {
                propFields[i] = new Field(props[i].column);
                propDataTypes[i]=props[i].dataType;
                // Only a property named exactly "weight" (case-sensitive) marks the dimension as
                // weighted.
                if(props[i].name.equals("weight")) {
                    this.level.getDimension().setHasWeight(true);
                }
            }
        }
        if(def.orderBy!=null){
            this.orderByField=new Field(def.orderBy);
        }

    }

    MemberTreeNode fetch(MemberTreeNode parent, Table table) throws OlapException {
        Object key=field.getValue(table);
        // Rows with a null key add no member, and the caller receives null.
        if(key==null) {
            // empty key，不返回
            return null;
        }
        // Nodes are de-duplicated by childKey, which is the key unless a child column is defined.
        // With a child column, rows that share a child value but have different keys collapse into
        // the first node built.
        Object childKey=key;
        if(childField!=null) {
            childKey = childField.getValue(table);
        }
        // Both maps are created on demand; this method fills only childrenByKey.
        if(parent.childrenByKey==null) {
            parent.childrenByKey=new HashMap();
        }
        if(parent.childrenByName==null) {
            parent.childrenByName=new HashMap();
        }
        MemberTreeNode item=parent.childrenByKey.get(childKey);
        if(item==null) {
            MemberImpl member = new MemberImpl();
            member.level = this.level;
            member.memberType = 1;
            member.setKey(key);

            member.parent = (MemberImpl) parent.member;

            for (int i = 0; i < props.length; i++) {
                if (propFields[i] != null) {
                    Object value = propFields[i].getValue(table);
                    member.setProperty(props[i].name, value);
                    if (propDataTypes[i] == null) {
                        // When the definition gives no data type, it is inferred from the first
                        // value read, and later rows never change it.
                        propDataTypes[i] = Util.decideDataType(value);
                    }
                }
            }
            if(this.orderByField!=null){
                Object value = this.orderByField.getValue(table);
                member.setProperty("orderBy", value);
            }

            item=new MemberTreeNode();
            item.member=member;
            // Parent and child values are stored on the node only when a parent column is defined.
            if(parentField!=null) {
                item.childValue=childKey;
                item.parentValue = parentField.getValue(table);
            }
            item.levelDef=this.def;
            parent.childrenByKey.put(childKey, item);
            return item;
        }else {
            // For a repeated key, the properties and orderBy value from the later row are ignored.
            return item;
        }
    }
    
    public void finish(){
        if(this.level.props==null) return;
        // Pairs level.props[i] with propDataTypes[i] by position.
        for (int i = 0; i < this.level.props.length; i++) {
            this.level.props[i].setProperty("dataType", propDataTypes[i]);
        }
    }
}
