package com.veldetia.eventlink.core.nodemanager.vo;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.WorkNodeParamId;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_NODE_PARAMS database table.
 */

@Entity
@Proxy(lazy = false)
@Table(name="EL_NODE_PARAMS")
public class NodeParamVO implements Serializable {

	
	//fields

	@EmbeddedId
	@AttributeOverrides({
		// A parameter is identified by its node version and parameter name, so each name can
		// appear at most once per node version.
		@AttributeOverride(name="nodeVersionId", column=@Column(name="NODEVERSIONID", nullable=false, precision = 22, scale = 0)),
		@AttributeOverride(name="parameter", column=@Column(name="PARAMETER", nullable=false, length=50))
	})
	private WorkNodeParamId id;

	//owning node version

	@ManyToOne
	@JoinColumn(name="NODEVERSIONID", nullable=false, insertable = false, updatable = false)
	private NodeVO nodeVO;


	//fields

	@Column(name="VALUE", length=2000)
	private String value;

	/**
	 * The value, description and comment can each hold up to 2000 characters.
	 */
	@Column(name="DESCRIPTION", length=2000)
	private String description;

	/**
	 * Required; every save must supply the user making the change.
	 */
	@Column(name="USERNAME", nullable=false, length=30)
	private String userName;

	/**
	 * Stores both date and time and cannot be null, so it must be set on each insert and update.
	 */
	@Temporal(TemporalType.TIMESTAMP)
    @Column(name="MODIFICATIONTIME", nullable = false)
	private Date modificationTime;

	/**
	 * Optional free text, separate from the description.
	 */
	@Column(name="USERCOMMENT", length=2000)
	private String userComment;

	/**
	 * Required single character.
	 */
	@Column(name="VALUETYPE",nullable=false, length=1)
	private String valueType;

	/**
	 * Optional extra data for the value type, up to 1000 characters.
	 */
	@Column(name="VALUETYPEATTRIB",length=1000)
	private String valueTypeAttrib;

	/**
	 * Optional pattern that the value is checked against; null means no pattern is stored.
	 */
	@Column(name="VALUECHECKREGEXP", length=1000)
	private String valueCheckRegexp;

	/**
	 * Names another parameter of the same node, so it uses the same 50-character length as the
	 * parameter name.
	 */
	@Column(name="DEPENDENTONPARAM", length=50)
	private String dependentOnParam;

	/**
	 * Holds up to 300 characters; it is used together with the dependent parameter.
	 */
	@Column(name="DEPENDENTVALUES", length=300)
	private String dependentValues;

	/**
	 * Required and limited to 16 characters, like the node flags on the owning node.
	 */
	@Column(name="PARAMETERFLAGS", nullable=false, length=16)
	private String parameterFlags;

    /**
     * Gets the value.
     *
     * @return Value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the description.
     *
     * @return Description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the user name.
     *
     * @return User name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Gets the modification time.
     *
     * @return Modification time.
     */
    public Date getModificationTime() {
        return modificationTime;
    }

    /**
     * Gets the user comment.
     *
     * @return User comment.
     */
    public String getUserComment() {
        return userComment;
    }

    /**
     * Gets the value type.
     *
     * @return Value type.
     */
    public String getValueType() {
        return valueType;
    }

    /**
     * Gets the value type attribute.
     *
     * @return Value type attribute.
     */
    public String getValueTypeAttrib() {
        return valueTypeAttrib;
    }

    /**
     * Gets the value regular expression.
     *
     * @return Value regular expression.
     */
    public String getValueCheckRegexp() {
        return valueCheckRegexp;
    }

    /**
     * Gets the dependent on parameter.
     *
     * @return Dependent on parameter.
     */
    public String getDependentOnParam() {
        return dependentOnParam;
    }

    /**
     * Gets the dependent values.
     *
     * @return Dependent values.
     */
    public String getDependentValues() {
        return dependentValues;
    }

    /**
     * Gets the parameter flags.
     *
     * @return Parameter flags.
     */
    public String getParameterFlags() {
        return parameterFlags;
    }

    /**
     * Sets the value.
     *
     * @param value Value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Sets the description.
     *
     * @param description Description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the user name.
     *
     * @param userName User name.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Sets the modification time.
     *
     * @param modificationTime Modification time.
     */
    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    /**
     * Sets the user comment.
     *
     * @param userComment User comment.
     */
    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    /**
     * Sets the value type.
     *
     * @param valueType Value type.
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * Sets the value type attribute.
     *
     * @param valueTypeAttrib Value type attribute
     */
    public void setValueTypeAttrib(String valueTypeAttrib) {
        this.valueTypeAttrib = valueTypeAttrib;
    }

    /**
     * Sets the value regular expression.
     *
     * @param valueCheckRegexp Value regular expression.
     */
    public void setValueCheckRegexp(String valueCheckRegexp) {
        this.valueCheckRegexp = valueCheckRegexp;
    }

    /**
     * Sets the dependent on parameter.
     *
     * @param dependentOnParam Dependent on parameter.
     */
    public void setDependentOnParam(String dependentOnParam) {
        this.dependentOnParam = dependentOnParam;
    }

    /**
     * Sets the dependent values.
     *
     * @param dependentValues Dependent values.
     */
    public void setDependentValues(String dependentValues) {
        this.dependentValues = dependentValues;
    }

    /**
     * Sets the parameter flags.
     *
     * @param parameterFlags Parameter flags.
     */
    public void setParameterFlags(String parameterFlags) {
        this.parameterFlags = parameterFlags;
    }

    /**
     * Gets the Node Parameter ID.
     *
     * @return Node Parameter Id.
     */
    public WorkNodeParamId getId() {
        return id;
    }

    /**
     * Sets the Node Parameter ID.
     *
     * @param id Node Parameter Id.
     */
    public void setId(WorkNodeParamId id) {
        this.id = id;
    }

    /**
     * Gets the Node Version owning this parameter.
     *
     * @return Node Version.
     */
    public NodeVO getNodeVO() {
        return nodeVO;
    }

    /**
     * Sets the Node Version owning this parameter.
     *
     * @param nodeVO Node Version.
     */
    public void setNodeVO(NodeVO nodeVO) {
        this.nodeVO = nodeVO;
    }
	
}
