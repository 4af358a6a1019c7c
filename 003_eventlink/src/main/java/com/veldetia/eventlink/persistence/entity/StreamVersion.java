/*
 * Persists one immutable, numbered version of a stream together with its parameters, nodes and
 * node groups, all held in a read-only second-level cache. Because loaded versions may be shared
 * by several sessions, changes are made by building a fresh version with cloneStreamVersion rather
 * than by editing one in place. That method copies content from a source version, compares it with
 * an original version to decide whether the parameters, nodes, groups and stream fields changed,
 * and stamps modification times accordingly. The setters for nodes and groups set each element's
 * back-reference to this version, because those children own the foreign key.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.DbConstants;
import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.common.StreamParam;
import com.veldetia.eventlink.core.common.misc.ObjectUtils;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.services.HostState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * The queries count a stream's versions, list versions flagged deleted, find the highest version
 * number of a stream, load active versions with their nodes and stream, and load every version of
 * streams that have an active version; an active version id of 0 is excluded.
 */
@NamedQueries(
  { 
    @NamedQuery(
      name="StreamVersion.countForStream", 
      query="select count(sv) from StreamVersion sv where sv.stream.streamId = ?1"
    ),
 
    @NamedQuery(
      name="StreamVersion.getDeletedVersions", 
      query = "SELECT s FROM StreamVersion s WHERE s.deleted='1'"
    ),   
    
    @NamedQuery(
       name = "StreamVersion.findMaxStreamVersion", 
       query = "select sv from StreamVersion sv  where " + 
               "sv.stream.streamId = ?1 and  " +
               "sv.version = (select MAX(sv2.version) from StreamVersion sv2 where sv2.stream.streamId = ?1)"              
    ),  
    @NamedQuery(name = "StreamVersion.getMonitoredStreamsWithNodes",
    query = "select distinct(sv) from StreamVersion sv "
    		+ "join fetch sv.nodes "
    		+ "join fetch sv.stream "
    		+ "where sv.streamVersionId in "
    		+ "(select distinct(ps.activeVersionId) from ProcessStream ps where ps.activeVersionId > 0) "
    ),
    @NamedQuery(
        name="StreamVersion.getVersionsOfMonitoredStreams",
        query = "select sv from StreamVersion sv " 
        		+	"join fetch sv.stream "
        		+	"where sv.stream.streamId in "
        		+	" (select distinct(ps.streamId) from ProcessStream ps where ps.activeVersionId > 0) "
      )
    
  }
)
@Entity
@Table(name = "EL_STREAM_VERSIONS")
@Cache(region = "EL", usage = CacheConcurrencyStrategy.READ_ONLY)
public class StreamVersion extends AbstractStreamVersion<Node, NodeGroup>
{
  // Stored as a one-character flag; isDeleted and setDeleted convert it through DbConstants, and
  // getDeletedVersions matches the value '1'.
  @Column(name = "DELETED", nullable = false, length = 1)
  private char deleted;
  
   
  // Number of the version this one was cloned from; cloneStreamVersion sets 0 when there is none.
  @Column(name="PREVIOUSVERSION")
  private Integer previousVersion;
  
  // Version number within the stream, unlike the stream version id, which is unique across all
  // streams.
  @Column(name = "STREAMVERSION", nullable = false)
  private int version;

  @ElementCollection
  @CollectionTable(name = "EL_STREAM_PARAMS", joinColumns = @JoinColumn(name = "streamversionid"))
  @Cache(region = "EL" , usage = CacheConcurrencyStrategy.READ_ONLY)
  private List<StreamParam> streamParams = new ArrayList<StreamParam>();
  
  @OneToMany(mappedBy = "streamVersion", cascade = CascadeType.ALL)
  @Cache(region = "EL" , usage = CacheConcurrencyStrategy.READ_ONLY)
  private List<Node> nodes = new ArrayList<Node>();

  @OneToMany(mappedBy = "streamVersion", cascade = CascadeType.ALL)
  @Cache(region = "EL" , usage = CacheConcurrencyStrategy.READ_ONLY)
  private List<NodeGroup> groups = new ArrayList<NodeGroup>();

  // needed by Hibernate
  protected StreamVersion() { }

  /**
   * Create a new StreamVersion belonging to stream.
   * A StreamVersion has a unique streamversionId within all streams,
   * and an identifier version within stream.
   * @param version an identifier within stream.
   * @param defaulthost name
   * @param username
   */
  public StreamVersion(Stream stream, int version, String defaulthost, String username)
  {    
    super(stream, defaulthost, username);

    this.version = version;
    // A new version always starts as not deleted.
    this.deleted = '0';
    
  }
  
  public boolean isDeleted()
  {
    return DbConstants.fromBoolChar(deleted);
  }

  public void setDeleted(boolean deleted)
  {
    this.deleted = DbConstants.toBoolChar(deleted);
  }
  
  public Integer getPreviousVersion()
  {
    return previousVersion;
  }

  public void setPreviousVersion(Integer previousversion)
  {
    this.previousVersion = previousversion;
  }
  
  public int getStreamVersion()
  {
    return version;
  }

  public void setStreamVersion(int streamversion)
  {
    this.version = streamversion;
  }
  
  @Override
  public List<StreamParam> getParams()
  {
    // The view exposes the same StreamParam objects, so updateParamsModificationTimes can stamp
    // them through it.
    return Collections.unmodifiableList(streamParams);
  }
  
  public void setStreamParams(List<StreamParam> streamParams)
  {
    this.streamParams = new ArrayList<>(streamParams);
  }

  @Override
  public List<Node> getNodes()
  {
    return Collections.unmodifiableList(nodes);
  }
    
  public void setNodes(List<Node> nodes)
  {
    // Copied so that later changes to the caller's list do not alter this version.
    this.nodes = new ArrayList<Node>(nodes);
    
    for(Node n: this.nodes)
    {
      // Each node must point back here, since the node side owns the mapping.
      n.setStreamVersion(this);
    }
  }
  
  @Override
  public List<NodeGroup> getGroups()
  {
    return groups;
  }
  
  public void setGroups(List<NodeGroup> groups)
  {
    this.groups = new ArrayList<NodeGroup>(groups);
    
    for(NodeGroup ng: groups)
    {
      // Back-references are set on the elements of the list passed in, which are the same objects
      // the copy holds.
      ng.setStreamVersion(this);
    }
  }

  @Override
  public Node findNode(NodeId nodeId)
  {
    return AbstractNode.findNode(nodes, nodeId);
  }

  @Override
  public Node findNode(String nodeName)
  {
    return AbstractNode.findNode(nodes, nodeName);
  }
  
  // Returns null when either the node or its parameter is absent.
  public NodeParam findParam(String nodeName, String paramName)
  {
    Node n = findNode(nodeName);
    if(n != null)
    {
      return n.findParam(paramName);
    }  
    return null;
  }

  public boolean hasNotRunningHosts(Map<String, HostState> hostStatuses)
  {
    // A host missing from the map yields null, which counts as not running, so this returns true.
    if(hostStatuses.get(getDefaultHost()) != HostState.RUNNING)
    {
      return true;
    }
    
    for(Node n: nodes)
    {
      // Nodes without their own host are skipped here because they run on the default host, which
      // was checked above.
      if(n.getHost() != null && hostStatuses.get(n.getHost()) != HostState.RUNNING)
      {
        return true;
      }
    }
    
    return false;
  }
    
  public void markDeleted() 
  {
    // Delegates to the owning stream, which records the deletion by this version's id.
    getStream().markVersionDeleted(getStreamVersionId());
  };


  @Override
  public String toString()
  {
    return "StreamVersion [name=" + getName()
        + ", streamVersionId=" + getStreamVersionId()
        + ", streamId=" + getStreamId()
        + ", streamVersion=" + version
        + "]";
  }

  /**
   * Clones the current StreamVersion for modifications. The StreamVersion (and all nodes, node groups, libraries etc) must not be modified, it
   * could be loaded by multiple sessions to read data. The newly cloned StreamVersion is normally the currently processed (new) StreamVersion.
   * 
   * @param newVersion typically the new version
   * @return the cloned StreamVersion for modifications.
   * 
   */
  public StreamVersion cloneVersion(int newVersion)
  {
    // Uses this version both as source and as baseline, so params, groups, description and default
    // host compare equal; the copy's timestamp then changes only if the node comparison reports a
    // difference or this version is flagged deleted, as the copy starts undeleted.
    return cloneStreamVersion(getStream(), this, this, newVersion);
  }

  public static <N extends AbstractNode, NG extends AbstractNodeGroup> StreamVersion cloneStreamVersion(Stream stream, AbstractStreamVersion<N, NG> clonedStreamVersion, StreamVersion originalVersion, int newVersion)
  {
    // Without an original, all baselines are empty, so any content counts as changed.
    List<Node> originalNodes = originalVersion != null ? originalVersion.getNodes() : Collections.<Node>emptyList();
    List<StreamParam> originalParams = originalVersion != null ? originalVersion.getParams() : Collections.<StreamParam>emptyList();
    List<NodeGroup> originalGroups = originalVersion != null ? originalVersion.getGroups() : Collections.<NodeGroup>emptyList();
    
    // Content comes from clonedStreamVersion, which may be any version type, while originalVersion
    // serves only as the baseline to compare with.
    StreamVersion streamVersion = new StreamVersion(stream, newVersion, clonedStreamVersion.getDefaultHost(), clonedStreamVersion.getUserName());

    if(originalVersion != null)
    {
      // For example, cloning from version 4 into 5 records 4 as the previous version.
      streamVersion.setPreviousVersion(originalVersion.getStreamVersion());
    }
    else
    {
      streamVersion.setPreviousVersion(0);
    }
    
    streamVersion.setDescription(clonedStreamVersion.getDescription());
    // Params must be set before the comparison, because it stamps modification times on the params
    // this version now holds.
    streamVersion.setStreamParams(clonedStreamVersion.getParams());
    boolean paramsDiffer = updateParamsModificationTimes(streamVersion.getParams(), originalParams);
    // this call populates the set of new/unmodified nodes.
    List<Node> updatedNodes = new LinkedList<Node>();
    // Fills updatedNodes with the nodes for the new version; its boolean result is taken as
    // whether the nodes differ.
    boolean nodesDiffer = Node.fromWorkNodes(clonedStreamVersion.getNodes(), originalNodes, updatedNodes); 
    streamVersion.setNodes(updatedNodes);

    // Indexes the new nodes by id so that group members can be resolved to the new Node objects
    // instead of the source's nodes.
    Map<NodeId, Node> nodesById = new HashMap<NodeId, Node>();
      
    for (Node node: updatedNodes)
    {
      nodesById.put(node.getNodeId(), node);
    }

    List<NG> nodeGroups = clonedStreamVersion.getGroups();
    boolean groupsDiffer = groupsDiffer(nodeGroups, originalGroups);
    // Whether the groups differ decides whether each cloned group gets a new or an inherited
    // timestamp.
    List<NodeGroup> groups = cloneNodeGroups(nodesById, nodeGroups, groupsDiffer);
    streamVersion.setGroups(groups);
    
    //if the StreamVersion differs for sure (e.g. node count is different) then set its modificationtime. 
    //else use the modificationtime from the originalVersion, this means identical versions!
    if (originalVersion != null) 
    {
      // Every comparison is against the original; a version with no changes keeps the original's
      // time, so identical versions can be recognised by equal timestamps.
      if (nodesDiffer || paramsDiffer || streamFieldsDiffer(streamVersion, originalVersion) || groupsDiffer)
      {
        streamVersion.setModificationTime(new Date());
      } 
      else
      {
        streamVersion.setModificationTime(originalVersion.getModificationTime());
      }
    }
    else
    {
      streamVersion.setModificationTime(new Date());
    }
    
    return streamVersion;
  }

  // Compares groups by position, so the same groups in another order count as different.
  private static boolean groupsDiffer(List<? extends AbstractNodeGroup> groups, List<? extends AbstractNodeGroup> originalGroups)
  {
    if(groups.size() != originalGroups.size())
    {
      return true;
    }
    for(int i = 0; i < groups.size(); ++i)
    {
      AbstractNodeGroup n = groups.get(i);
      AbstractNodeGroup o = originalGroups.get(i);
      if(!ObjectUtils.equals(n.getCfgName(), o.getCfgName())
          || !ObjectUtils.equals(n.getName(), o.getName())
          || !ObjectUtils.equals(n.getNodeType(), o.getNodeType()))
      {
        return true;
      }
      List<? extends AbstractNode> members1 = n.getNodes(); 
      List<? extends AbstractNode> members2 = o.getNodes();
      // Members are matched by node id regardless of order within a group.
      if(members1.size() != members2.size())
      {
        return true;
      }
      for(AbstractNode m : members1)
      {
        NodeId nodeId = m.getNodeId(); 
        if(AbstractNode.findNode(members2, nodeId) == null)
        {
          return true;
        }
      }
    }
    return false;
  }

  private static List<NodeGroup> cloneNodeGroups(Map<NodeId, Node> nodesById, List<? extends AbstractNodeGroup> workNodeGroups, boolean groupsDiffer)
  {
    // Builds new NodeGroup entities whose members are the Node objects from nodesById, matched by
    // node id.
    List<NodeGroup> groups = new ArrayList<NodeGroup>();
    for (AbstractNodeGroup g : workNodeGroups)
    {
      // The group's type value is turned into a set and its first element is used as the group's
      // single type.
      Set<NodeTypes.NodeType> nodeTypes = new NodeTypes(g.getNodeType()).toSet();
    
      List<Node> newGroupMembers = new ArrayList<Node>();
      
      for (AbstractNode member : g.getNodes())
      {
          newGroupMembers.add(nodesById.get(member.getNodeId()));
      }
      
      NodeGroup newGroup = new NodeGroup(g.getName(), g.getCfgName(), newGroupMembers, nodeTypes.iterator().next(), g.getUsername());
      // The flag covers all groups at once, so one changed group gives every cloned group a new
      // timestamp.
      if(groupsDiffer)
      {
        newGroup.setModificationTime(new Date());
      }
      else
      {
        newGroup.setModificationTime(g.getModificationTime());
      }
      
      groups.add(newGroup);
    }
    return groups;
  }

  private static boolean streamFieldsDiffer(StreamVersion stream1, StreamVersion stream2)
  {
    // Compares only the deleted flag, default host and description; the version number and
    // previous version are not part of the check.
    return !ObjectUtils.equals(stream1.isDeleted(),     stream2.isDeleted()) 
        || !ObjectUtils.equals(stream1.getDefaultHost(), stream2.getDefaultHost())
        || !ObjectUtils.equals(stream1.getDescription(), stream2.getDescription());
  }

  private static boolean updateParamsModificationTimes(List<StreamParam> params, List<StreamParam> origParams)
  {
    boolean hasDiffs = false;
    // Params are matched by name. An original param that is gone counts as a difference.
    Map<String, StreamParam> origParamsByName = StreamParam.toMap(origParams);
    // Stamps each param that is new or whose value or description changed, and leaves unchanged
    // params with their time.
    for(StreamParam streamParam : params)
    {
      StreamParam origParam = origParamsByName.get(streamParam.getName());
      if(origParam == null
          || !ObjectUtils.equals(streamParam.getValue(), origParam.getValue()) 
          || !ObjectUtils.equals(streamParam.getDescription(), origParam.getDescription()))
      {
        hasDiffs = true;
        streamParam.setModificationtime(new Date());
      }      
    }
    // For example, original {a=1, b=2} and new {a=1}: no param is stamped, but sizes 1 and 2
    // differ, so the result is true.
    return hasDiffs || params.size() != origParams.size();
  }
}
