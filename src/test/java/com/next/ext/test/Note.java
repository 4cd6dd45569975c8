package com.next.ext.test;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * An entity mapped by its annotations alone: it has no mapping file.
 */
@Entity
public class Note {
	@Id
	@GeneratedValue
	private Long id;
}
