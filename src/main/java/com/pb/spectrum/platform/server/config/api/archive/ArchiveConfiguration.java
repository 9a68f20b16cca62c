/*
 * Holds archive and purge settings as a serializable value. The no-argument constructor keeps the
 * defaults set on the fields, while the full constructor replaces every one of them. Only getters
 * are declared, so values cannot change after construction.
 */
package com.pb.spectrum.platform.server.config.api.archive;

import java.io.Serializable;

public class ArchiveConfiguration implements Serializable {
	
	static public enum DeleteOperation {
		ALL,
		SNAPSHOT
	}
	
	private boolean archiveEnabled = false;
	private boolean purgeEnabled = false;
	/**
	 * Defaults to a retention value of 45; archiving and purging both start disabled.
	 */
	private int archiveRetain = 45;
	
    private String archiveDirectory = "../app/repository/store/archive";
    /**
     * In Quartz cron fields (seconds, minutes, hours, day of month, month, day of week), this
     * default fires at midnight every Sunday.
     */
    private String cronExpression = "0 0 0 ? * SUN";
    private DeleteOperation purgeOperation = DeleteOperation.ALL;
    /**
     * The default is -1 unless the full constructor supplies another value.
     */
    private int maxHistoryRecordCount = -1;

	public ArchiveConfiguration() {	
	}
	
	public ArchiveConfiguration(boolean archiveEnabled, boolean purgeEnabled, int archiveRetain,
			String archiveDirectory, String cronExpression,
			DeleteOperation purgeOperation, int maxHistoryRecordCount) {
		super();
		this.archiveEnabled = archiveEnabled;
		this.purgeEnabled = purgeEnabled;
		this.archiveRetain = archiveRetain;
		this.archiveDirectory = archiveDirectory;
		this.cronExpression = cronExpression;
		this.purgeOperation = purgeOperation;
		this.maxHistoryRecordCount = maxHistoryRecordCount;
	}

	public boolean isArchiveEnabled() {
		return archiveEnabled;
	}

	public boolean isPurgeEnabled() {
		return purgeEnabled;
	}

	public int getArchiveRetain() {
		return archiveRetain;
	}

	public String getArchiveDirectory() {
		return archiveDirectory;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public DeleteOperation getPurgeOperation() {
		return purgeOperation;
	}

	public int getMaxHistoryRecordCount() {
		return maxHistoryRecordCount;
	}
	

}
