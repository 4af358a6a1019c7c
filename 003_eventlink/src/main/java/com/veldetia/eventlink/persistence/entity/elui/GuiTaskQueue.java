package com.veldetia.eventlink.persistence.entity.elui;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A task of the GUI task queue, which also serves as the lock of an object (such as a lookup
 * table) while the task is requested ('REQ') or in process ('PROC'). The database generates the id.
 * findNewlyCreated gives the user's first task after a known one; getNumberOfLocks counts the
 * user's pending tasks.
 */
@NamedQueries({
  // findNewlyCreated picks the smallest id above ?1 for user ?2. It finds nothing when the user
  // has no later task. getNumberOfLocks counts only the REQ and PROC states.
  @NamedQuery(name = "GuiTaskQueue.findNewlyCreated",
      query = "select q from GuiTaskQueue q where q.id = (select min(q2.id) from GuiTaskQueue q2 where q2.id > ?1 and q2.userId = ?2)"),
  @NamedQuery(name = "GuiTaskQueue.getNumberOfLocks",
      query = "select count(q) from GuiTaskQueue q where q.userId = ?1 and q.status in ('REQ', 'PROC')")
})
@Entity
@Table(name = "GUI_TASK_QUEUE")
public class GuiTaskQueue extends AbstractEntity {

  private static final long serialVersionUID = 1L;

  // The database assigns the id on insert, so Hibernate must insert at persist to learn it. The id
  // is 0 before that.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID")
  private long id;

  @Column(name = "USERID", length = 32)
  private String userId;

  @Column(name = "SESSIONID")
  private String sessionId;

  @Column(name = "OBJECTNAME")
  private String objectName;

  @Column(name = "OBJECTTYPE")
  private String objectType;

  @Column(name = "ACTION")
  private String action;

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "RECORDED")
  private Date recorded;

  // Values must match the 'REQ' and 'PROC' literals in getNumberOfLocks to count as locks.
  @Column(name = "STATUS")
  private String status;

  protected GuiTaskQueue() {
  }

  @Override
  protected Serializable getEntityId() {
    return this.id;
  }
}
