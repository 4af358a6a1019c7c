/*
 * Maps one row of LOOKUP_SCREENS, keyed by company, group and screen ids held in an embedded
 * LookupScreenPK, and owns that screen's LookupField rows. The public constructor links the screen
 * to its LookupGroup on both ends, while the group columns themselves are written only through the
 * key. Fields sit in a set that is sorted by display order once setFields replaces it or
 * Hibernate's @Sort applies on load. getFieldColumnNames, getField and getFieldType all walk that
 * set in its iteration order.
 */
package com.veldetia.eventlink.persistence.entity.lookup;

import com.veldetia.eventlink.core.common.ElSystemException;
import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.lookup.FieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.Sort;

@Entity
@Table(name = "LOOKUP_SCREENS")
public class LookupScreen extends AbstractEntity {
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Both join columns are read-only here, so COMPANYID and GROUPID are written from the
        // embedded id, and setLookupGroup alone never changes the stored group.
        @JoinColumn(name = "COMPANYID", nullable = false, insertable = false, updatable = false),
        @JoinColumn(name = "GROUPID", nullable = false, insertable = false, updatable = false)
    })
    private LookupGroup lookupGroup;

    @EmbeddedId
    private LookupScreenPK id;

    @Column(name = "TITLE", nullable = false, length = 15)
    private String title;

    @Column(name = "TABLENAME", nullable = false, length = 32)
    private String tableName;

    @Column(name = "DISPLAYORDER")
    private Long displayOrder;

    @Column(name = "DESCRIPTION", length = 128)
    private String description;

    /**
     * Cascade ALL makes persisting or removing the screen do the same to its fields. The HashSet
     * initializer iterates in hash order, not display order, until setFields or a load puts a
     * sorted set in its place.
     */
    @OneToMany(mappedBy = "lookupScreen", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @OrderBy( "displayOrder ASC" )
    @Sort(comparator = LookupField.DisplayOrderComparator.class)
    private Set<LookupField> fields = new HashSet<LookupField>();

    /**
     * Used by JPA persistence.
     */
    protected LookupScreen()
    {
    }

    /**
     * This constructor ensures that relations are set on both endpoints of the bidirectional relation.
     */
    public LookupScreen(final LookupGroup lookupGroup,
                        final String screenId,
                        final String title)
    {
        // The key is built before addScreen runs, so the group receives a screen whose id is
        // already set; lookupGroup must not be null.
        this.id = new LookupScreenPK(lookupGroup.getCompanyId(), lookupGroup.getGroupId(), screenId);
        this.lookupGroup = lookupGroup;
        this.title = title;

        lookupGroup.addScreen(this);
    }

    public String getCompanyId()
    {
        return id.getCompanyId();
    }

    public void setCompanyId(final String companyId)
    {
        id.setCompanyId(companyId);
    }

    public String getGroupId()
    {
        return id.getGroupId();
    }

    public void setGroupId(final String groupId)
    {
        id.setGroupId(groupId);
    }

    public String getScreenId()
    {
        return id.getScreenId();
    }

    public void setScreenId(final String screenId)
    {
        id.setScreenId(screenId);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(final String title)
    {
        this.title = title;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(final String tableName)
    {
        this.tableName = tableName;
    }

    public Long getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(final Long displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public List<LookupField> getFields()
    {
        // Returns a copy, so adding to the returned list does not change the screen; addField is
        // the way to add one.
        return new ArrayList<LookupField>(fields);
    }

    public void setFields(final List<LookupField> fields)
    {
        // A TreeSet keeps one element per comparator-equal group, so fields the comparator ranks
        // equal collapse to the first one added.
        this.fields = new TreeSet<LookupField>(new LookupField.DisplayOrderComparator());
        this.fields.addAll(fields);
    }

    public void addField(final LookupField field)
    {
        if (fields == null) {
            // A sorted set is created only when the field was nulled; otherwise the field is added
            // to whatever set is in place, hashed or sorted.
            fields = new TreeSet<LookupField>(new LookupField.DisplayOrderComparator());
        }
        fields.add(field);
    }

    public LookupGroup getLookupGroup()
    {
        return lookupGroup;
    }

    public void setLookupGroup(final LookupGroup lookupGroup)
    {
        this.lookupGroup = lookupGroup;
    }

    public LookupScreenPK getId()
    {
        return id;
    }

    public void setId(final LookupScreenPK id)
    {
        this.id = id;
    }

    @Override
    public String toString()
    {
        return "LookupScreen [companyId=" + id.getCompanyId() + ", groupId=" + id.getGroupId() + ", screenId="
            + id.getScreenId() + ", title=" + title + "]";
    }

    @Override
    protected Serializable getEntityId()
    {
        return id;
    }

    public List<String> getFieldColumnNames()
    {
        // Names come out in the set's iteration order, which is display order once the set is
        // sorted.
        List<String> columnNames = new ArrayList<String>(fields.size());
        for (LookupField field : fields) {
            columnNames.add(field.getColumnName());
        }
        return columnNames;
    }

    public FieldType getFieldType(final String columnName)
    {
        // When no field has that column name, getField throws ElSystemException, and the exception
        // passes through here.
        return getField(columnName).getType();
    }

    public LookupField getField(final String columnName)
    {
        // A linear scan using exact, case-sensitive equals; the first match wins.
        for (LookupField field : fields) {
            if (field.getColumnName().equals(columnName)) {
                return field;
            }
        }

        throw new ElSystemException(String.format("Field with name '%s' not found in screen definition '%s'",
                                                  columnName,
                                                  id));
    }
}
