/*
 * Persists a versioned configuration node that belongs to a stream version. Its parameters and
 * links are element collections and its libraries go through a join table, all cached read-only in
 * the "EL" region. The named queries load nodes per stream version, per latest version or per
 * application and configuration version, and getSpecialLibraryUsage builds NodeLibUsage rows. The
 * static fromWorkNodes path turns the given AbstractNode instances into fresh Node entities.
 * copyNode copies each one, mapByNodeId pairs it with the stored node of the same node id, and
 * updateModificationTime either keeps the old timestamp when nothing changed or stamps the current
 * time.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.common.Parameter;
import com.veldetia.eventlink.core.common.misc.ReflectionUtils;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.id.LibraryVersionId;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.services.streams.NodeLink;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Entity representing configuration node.
 */
@Entity
@Table(name = "EL_NODES")
@Cache(region = "EL", usage = CacheConcurrencyStrategy.READ_ONLY)
@NamedQueries(
{
        // findMaxVersions keeps any row whose version id is the maximum of some node id.
        // getSpecialLibraryUsage reduces each node version's matching libraries to two 0/1 flags
        // with max(case ...). A node linked to EL_LIB_TRS_A and EL_LIB_LOOKUP gives (id, 1, 1),
        // one linked only to EL_LIB_TRS_A gives (id, 1, 0), and a node with no matching library
        // produces no row. The lookup flag needs the exact name EL_LIB_LOOKUP, although the filter
        // admits any EL_LIB_LOOKUP prefix. The join fetch queries use inner joins, so nodes with
        // an empty fetched collection are left out of that result.
        @NamedQuery(name = "Node.findByStreamVersion", query = "select n from Node n where n.streamVersion.streamVersionId = ?1"),
        @NamedQuery(name = "Node.findMaxVersions", query = "select n from Node n where n.nodeVersionId in " +
                "(select max(nd.nodeVersionId) from Node nd group by nd.nodeId)"),
        @NamedQuery(name = "Node.findMaxVersion", query = "select nd from Node nd where nd.nodeVersionId in " +
                "(select max(n.nodeVersionId) from Node n where n.nodeId = ?1)"),
        @NamedQuery(name = "Node.getMonitoredNodes", query = "from Node n where n.streamVersion.streamVersionId in " +
                "(select ps.activeVersionId from ProcessStream ps)"),
        @NamedQuery(name = "Node.findStreamForNode", query = "select distinct n.streamVersion.stream from Node n " +
                "where nodeId = ?1"),
        @NamedQuery(name = "Node.findByAppVersionAndCfgVersion", query = "select n from Node n where n.application.appVersionId = ?1 and n.configuration.cfgVersionId = ?2"),

        @NamedQuery(name = "Node.getSpecialLibraryUsage", query = "select new com.veldetia.eventlink.persistence.entity.NodeLibUsage(" +
                "n.nodeVersionId,  " +
                "max (case when nl.name like 'EL_LIB_TRS%' then 1 else 0 end), " +
                "max (case when nl.name = 'EL_LIB_LOOKUP' then 1 else 0 end) " +
                ") " +
                "from Node n join n.libraries nl " +
                "where (nl.name like 'EL_LIB_TRS%' or nl.name like 'EL_LIB_LOOKUP%') " +
                "and n.streamVersion.streamVersionId = ?1 " +
                "group by n.nodeVersionId"
        ),

        // stream node queries with join fetch directives
        @NamedQuery(name = "Node.loadStreamNodesWithParams", query = "select n from Node n join fetch n.nodeParams where n.streamVersion.streamVersionId = ?1", hints =
        {
                @QueryHint(name = "org.hibernate.cacheable", value = "true")
        }),
        @NamedQuery(name = "Node.loadStreamNodesWithLinks", query = "select n from Node n join fetch n.nodeLinks where n.streamVersion.streamVersionId = ?1", hints =
        {
                @QueryHint(name = "org.hibernate.cacheable", value = "true")
        }),
        @NamedQuery(name = "Node.loadStreamNodesWithLibraries", query = "select n from Node n join fetch n.libraries where n.streamVersion.streamVersionId = ?1", hints =
        {
                @QueryHint(name = "org.hibernate.cacheable", value = "true")
        })
})
@NamedNativeQuery(name = "Node.findNodesWithRejectedStorages", query = "select n.* from el_nodes n, el_configuration_storages s,\n" +
                "el_stream_log l\n" +
                "where n.cfgversionid = s.cfgversionid\n" +
                "and n.streamversionid = l.currentstreamversionid\n" +
                "and CurrentStreamVersionID > 0", resultClass = Node.class)
public class Node extends AbstractNode
{
    /**
     * The decoder type pattern.
     */
    public final static String DECODER_TYPE_PATTERN = "_D%";

    /**
     * The encoder type pattern.
     */
    public final static String ENCODER_TYPE_PATTERN = "___E%";
    /**
     * The interface type pattern.
     */
    public final static String INTERFACE_TYPE_PATTERN = "________I%";
    // Holds the fields of AbstractNode and its parents that decide whether a node changed; the
    // static block below replaces the empty initial value. Collection starts at AbstractNode, so
    // the params, links and libraries declared in Node are compared by the dedicated helpers
    // instead.
    static Collection<Field> COMPARABLE_NODE_FIELDS = Collections.emptyList();
    static Collection<Field> COMPARABLE_NODE_PARAM_FIELDS = Collections.emptyList();
    static
    {
        // Version id, modification time and user name are excluded, so a re-saved but otherwise
        // identical node compares equal to its original. The parameter exclusions use the spelling
        // "username", not the node's "userName".
        List<String> nonComparableNodeFields = Arrays.asList("nodeVersionId", "modificationTime", "userName");
        COMPARABLE_NODE_FIELDS = ReflectionUtils.getFieldsWithParents(AbstractNode.class, nonComparableNodeFields);
        List<String> nonComparableParamFields = Arrays.asList("modificationTime", "username");
        COMPARABLE_NODE_PARAM_FIELDS = ReflectionUtils.getFieldsWithParents(NodeParam.class, nonComparableParamFields);

    }
    // Lazy, so loading a node does not load its stream version; the column is required by nullable
    // = false.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "STREAMVERSIONID", nullable = false)
    private StreamVersion streamVersion;
    // Parameters and links are stored as embedded rows keyed by node version id, so each node
    // version owns its own rows. The empty initial lists let a new entity be filled before it is
    // persisted.
    @ElementCollection
    @CollectionTable(name = "EL_NODE_PARAMS", joinColumns =
    {
            @JoinColumn(name = "nodeversionid")
    })
    @Cache(region = "EL", usage = CacheConcurrencyStrategy.READ_ONLY)
    private List<NodeParam> nodeParams = new ArrayList<NodeParam>();
    @ElementCollection
    @CollectionTable(name = "EL_NODE_LINKS", joinColumns =
    {
            @JoinColumn(name = "nodeversionid")
    })
    @Cache(region = "EL", usage = CacheConcurrencyStrategy.READ_ONLY)
    private List<NodeLink> nodeLinks = new ArrayList<NodeLink>();
    // The unique constraint on (NODEVERSIONID, LIBVERSIONID) forbids linking the same library
    // version twice to one node version.
    @ManyToMany
    @JoinTable(name = "EL_LIBS_IN_NODES", joinColumns =
    {
            @JoinColumn(name = "NODEVERSIONID", unique = false)
    }, inverseJoinColumns =
    {
            @JoinColumn(name = "LIBVERSIONID", unique = false)
    },      uniqueConstraints =
    {
            @UniqueConstraint(columnNames =
            {
                    "NODEVERSIONID", "LIBVERSIONID"
            })
    })
    @Cache(region = "EL", usage = CacheConcurrencyStrategy.READ_ONLY)
    private List<Library> libraries = new ArrayList<Library>();

    // Boxed because the column may be null; getRemoteNodeId wraps it through NodeId.fromNullable.
    @Column(name = "REMOTENODEID")
    private Long remoteNodeId;
    // No-argument constructor that JPA needs to instantiate loaded rows.
    protected Node()
    {
        super();
    }

    public Node(Configuration cfg, NodeId nodeId, String name, String userName, NodeTypes nodeType,
            NodeFlags nodeFlags)
    {
        super(cfg, nodeType, nodeFlags, name, nodeId, userName, null);
    }

    @Override
    public List<NodeParam> getParams()
    {
        // Returns the live persistent list, as getLinks does, unlike the read-only view from
        // getLibraries.
        return nodeParams;
    }

    public void setParams(List<NodeParam> nodeParams)
    {
        // Copies the list, so later changes to the caller's list do not reach this node. The
        // NodeParam objects themselves are shared, not copied.
        this.nodeParams = new ArrayList<NodeParam>(nodeParams);
    }

    @Override
    public List<NodeLink> getLinks()
    {
        return nodeLinks;
    }

    @Override
    public void addLink(NodeLink newLink)
    {
        nodeLinks.add(newLink);
    }

    public void setLinks(List<NodeLink> nodeLinks)
    {
        this.nodeLinks = new ArrayList<NodeLink>(nodeLinks);
    }

    // Builds a new list of version ids in library order; it is empty when the node has no
    // libraries.
    public List<LibraryVersionId> getLibraryVersions()
    {
        List<LibraryVersionId> libIds = new ArrayList<LibraryVersionId>();
        for (Library lib : libraries)
        {
            libIds.add(lib.getVersionId());
        }
        return libIds;
    }

    @Override
    public List<Library> getLibraries()
    {
        // Returns a read-only view, so libraries can only be replaced as a whole through
        // setLibraries.
        return Collections.unmodifiableList(libraries);
    }

    public void setLibraries(List<Library> libraries)
    {
        this.libraries = new ArrayList<Library>(libraries);
    }

    public StreamVersion getStreamVersion()
    {
        return streamVersion;
    }

    public void setStreamVersion(StreamVersion streamVersion)
    {
        this.streamVersion = streamVersion;
    }

   @Override
    public NodeId getRemoteNodeId()
   {
       return NodeId.fromNullable(remoteNodeId);
   }

   // Takes a primitive, so this setter cannot set the column back to null.
   public void setRemoteNodeId(long remoteNodeId)
   {
       this.remoteNodeId = remoteNodeId;
   }

    // Returns true only when some work node with a stored original differs from it. Nodes without
    // an original are stamped with the current time but do not count, and originals missing from
    // workNodes are ignored. Copies are appended to target in workNodes order.
    public static boolean fromWorkNodes(List<? extends AbstractNode> workNodes, List<Node> originalNodes,
            List<Node> target)
    {
        boolean nodesDiffer = false;
        Map<NodeId, Node> originalNodesById = mapByNodeId(originalNodes);
        for (AbstractNode workNode : workNodes)
        {
            Node node = copyNode(workNode);
            // updateModificationTime stands before the || so it runs for every node. With
            // nodesDiffer first, short-circuiting would skip stamping every node after the first
            // difference.
            nodesDiffer = updateModificationTime(node, originalNodesById.get(workNode.getNodeId())) || nodesDiffer;
            target.add(node);
        }
        return nodesDiffer;
    }

    // A later node with the same node id replaces an earlier one, so only the last of any
    // duplicates serves as the original.
    public static Map<NodeId, Node> mapByNodeId(List<Node> nodes)
    {
        Map<NodeId, Node> nodesById = new HashMap<NodeId, Node>();
        for (Node node : nodes)
        {
            nodesById.put(node.getNodeId(), node);
        }
        return nodesById;
    }


    // Parameters are compared first, and that call always runs because it also restores unchanged
    // parameters' original timestamps and user names. The remaining checks only read and are
    // skipped once a difference is found.
    private static boolean updateModificationTime(Node node, Node originalNode)
    {
        if (originalNode != null)
         {
             boolean paramsDiffer = updateParamsModificationTimes(node.getParams(), originalNode.getParams());

             if (paramsDiffer || nodeFieldsDiffer(node, originalNode) || libsDiffer(node
                     .getLibraries(), originalNode.getLibraries()) || linksDiffer(node.getLinks(), originalNode
                     .getLinks()))
             {
                 node.setModificationTime(new Date());
                 return true;
             }
             else
             {
                 node.setModificationTime(originalNode.getModificationTime());
                 return false;
             }
         }
         else
         {
             // A node with no stored original gets the current time, but false is returned so it
             // does not mark the set as changed.
             node.setModificationTime(new Date());
             return false;
         }

    }

    private static boolean nodeFieldsDiffer(Node node, Node originalNode)
    {
        return ReflectionUtils.fieldsDiffer(node, originalNode, COMPARABLE_NODE_FIELDS);
    }

    private static Node copyNode(AbstractNode workNode)
    {
        // Builds a new entity rather than reusing workNode; streamVersion and remoteNodeId are not
        // copied and stay unset. The setters create new list objects, but their elements are the
        // work node's own params, links and libraries.
        Node node = new Node(workNode.getConfiguration(), workNode.getNodeId(), workNode.getName(),
                workNode.getUserName(), workNode.getNodeType(), workNode.getNodeFlags());
        node.setApplication(workNode.getApplication());
        node.setDescription(workNode.getDescription());
        node.setSourceId(workNode.getSourceId());
        node.setDestinationId(workNode.getDestinationId());
        node.setHost(workNode.getHost());
        node.setScalability(workNode.getScalability());
        node.setScalabilityHashFields(workNode.getScalabilityHashFields());
        node.setParams(workNode.getParams());
        node.setLinks(workNode.getLinks());
        node.setLibraries(workNode.getLibraries());
        return node;
    }

    // Ignores order and decides by equal size plus containment using NodeLink.equals, so [a, a, b]
    // against [a, b, b] counts as equal.
    private static boolean linksDiffer(List<NodeLink> links1, List<NodeLink> links2)
    {
        if (links1.size() != links2.size())
        {
            return true;
        }
        return !links1.containsAll(links2);
    }

    // Uses the same size-then-containsAll rule as linksDiffer, relying on Library.equals.
    private static boolean libsDiffer(List<Library> libs1, List<Library> libs2)
    {
        if (libs1.size() != libs2.size())
        {
            return true;
        }
        return !libs1.containsAll(libs2);
    }

    // Pairs parameters by name through Parameter.toMap. With originals {a, b, c} and targets {a,
    // b'}, a keeps its original time and user name, b' is stamped now, and the size mismatch alone
    // already reports true, which is how a removed parameter shows up. With originals {a, b} and
    // targets {a, c}, c has no match and is stamped.
    private static boolean updateParamsModificationTimes(List<NodeParam> targetParams, List<NodeParam> originalParams)
    {
        boolean hasModifications = targetParams.size() != originalParams.size();
        // One timestamp covers the whole call, so all parameters changed together share the same
        // modification time.
        Date now = new Date();
        Map<String, NodeParam> origParamsByName = Parameter.toMap(originalParams);
        for (NodeParam targetParam : targetParams)
        {
            NodeParam origParam = origParamsByName.get(targetParam.getName());
            if (origParam == null || ReflectionUtils
                    .fieldsDiffer(targetParam, origParam, COMPARABLE_NODE_PARAM_FIELDS))
            {
                targetParam.setModificationTime(now);
                hasModifications = true;
            }
            else
            {
                // Unchanged parameters inherit both time and user name, so saving identical values
                // does not attribute them to the current user.
                targetParam.setModificationTime(origParam.getModificationTime());
                targetParam.setUsername(origParam.getUsername());
            }
        }
        return hasModifications;
    }
}
