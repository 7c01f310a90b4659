/*
 * Plain holder for one ip value read by IpDao.queryAll.
 */
package com.telvolio.webapp.db.entity;

public class IpRecord {

    public String ip;
}
