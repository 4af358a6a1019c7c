/*
 * Plain Spring Data JPA repository for Module entities keyed by a String id.
 */
package com.veldetia.eventlink.persistence.repository.elui;

import com.veldetia.eventlink.persistence.entity.elui.Module;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ModuleRepository
extends JpaRepository<Module, String> {
}
