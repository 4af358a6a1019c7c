/*
 * Maps one parameter row of EL_WORK_NODE_PARAMS, keyed by the node version id and parameter name
 * held in WorkNodeParamId. Besides value, description and user comment, each row carries a value
 * type, optional type attributes and a check expression. It also names a parameter it depends on,
 * with the values that parameter takes, and stores a flags string. The entity only stores these:
 * nothing here interprets the type, runs the expression or follows the dependency. The fields, not
 * the accessors, carry the mapping, and Hibernate loads real objects rather than lazy proxies.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_WORK_NODE_PARAMS database table.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_WORK_NODE_PARAMS")
public class WorkNodeParam implements Serializable
{
    /**
     * There is one row per parameter name within a node version; the overrides give the two key
     * parts their columns.
     */
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "nodeVersionId", column = @Column(name = "NODEVERSIONID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "parameter", column = @Column(name = "PARAMETER", nullable = false, length = 50)) })
    private WorkNodeParamId id;

    @Column(name = "VALUE", length = 2000)
    private String value;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    @Column(name = "USERCOMMENT", length = 2000)
    private String userComment;

    /**
     * This is required, as are parameterFlags, user and time. The five-argument constructor sets
     * exactly these plus the key.
     */
    @Column(name = "VALUETYPE", nullable = false, length = 1)
    private String valueType;

    @Column(name = "VALUETYPEATTRIB", length = 1000)
    private String valueTypeAttrib;

    /**
     * Held as text only; this class neither compiles the expression nor applies it to value.
     */
    @Column(name = "VALUECHECKREGEXP", length = 1000)
    private String valueCheckRegExp;

    /**
     * Names another parameter and, together with dependentValues, is stored as given. Nothing here
     * looks that parameter up.
     */
    @Column(name = "DEPENDENTONPARAM", length = 50)
    private String dependentOnParam;

    @Column(name = "DEPENDENTVALUES", length = 300)
    private String dependentValues;

    @Column(name = "PARAMETERFLAGS", nullable = false, length = 16)
    private String parameterFlags;

    /**
     * JPA uses this before it fills the fields from a row.
     */
    public WorkNodeParam()
    {

    }

    public WorkNodeParam(WorkNodeParamId id, String userName, Date modificationTime, String valueType, String parameterFlags)
    {
        this.id = id;
        this.userName = userName;
        this.modificationTime = modificationTime;
        this.valueType = valueType;
        this.parameterFlags = parameterFlags;
    }
    
    /**
     * Sets every field without checking the column lengths, so a VALUE longer than 2000
     * characters, for example, is not caught here.
     */
    public WorkNodeParam(WorkNodeParamId id, String value, String description, String userName, Date modificationTime, String userComment,
        	String valueType, String valueTypeAttrib, String valueCheckRegExp, String dependentOnParam, String dependentValues, String parameterFlags)
    {
        this.id = id;
        this.value = value;
        this.description = description;
        this.userName = userName;
        this.modificationTime = modificationTime;
        this.userComment = userComment;
        this.valueType = valueType;
        this.valueTypeAttrib = valueTypeAttrib;
        this.valueCheckRegExp = valueCheckRegExp;
        this.dependentOnParam = dependentOnParam;
        this.dependentValues = dependentValues;
        this.parameterFlags = parameterFlags;
    }

    public WorkNodeParamId getId()
    {
        return id;
    }

    public void setId(WorkNodeParamId id)
    {
        this.id = id;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * These accessor names lower-case everything after the first word, unlike the fields. Because
     * the annotations sit on the fields, JPA maps by field names, and these method names matter
     * only to callers.
     */
    public String getUsername()
    {
        return userName;
    }

    public void setUsername(String userName)
    {
        this.userName = userName;
    }

    public Date getModificationtime()
    {
        return modificationTime;
    }

    public void setModificationtime(Date modificationTime)
    {
        this.modificationTime = modificationTime;
    }

    public String getUsercomment()
    {
        return userComment;
    }

    public void setUsercomment(String userComment)
    {
        this.userComment = userComment;
    }

    public String getValuetype()
    {
        return valueType;
    }

    public void setValuetype(String valueType)
    {
        this.valueType = valueType;
    }

    public String getValuetypeattrib()
    {
        return valueTypeAttrib;
    }

    public void setValuetypeattrib(String valueTypeAttrib)
    {
        this.valueTypeAttrib = valueTypeAttrib;
    }

    public String getValuecheckregexp()
    {
        return valueCheckRegExp;
    }

    public void setValuecheckregexp(String valueCheckRegExp)
    {
        this.valueCheckRegExp = valueCheckRegExp;
    }

    public String getDependentonparam()
    {
        return dependentOnParam;
    }

    public void setDependentonparam(String dependentOnParam)
    {
        this.dependentOnParam = dependentOnParam;
    }

    public String getDependentvalues()
    {
        return dependentValues;
    }

    public void setDependentvalues(String dependentValues)
    {
        this.dependentValues = dependentValues;
    }

    public String getParameterflags()
    {
        return parameterFlags;
    }

    public void setParameterflags(String parameterFlags)
    {
        this.parameterFlags = parameterFlags;
    }
}
