/*
 * Holds the outcome of one lease keep-alive call: either the response or the EtcdException that
 * replaced it, with the other field left null.
 */
package com.cyvilin.jetcd.lease;

import com.cyvilin.jetcd.exception.EtcdException;

public class LeaseKeepAliveResponseWithError {

  public LeaseKeepAliveResponseWithError(com.cyvilin.jetcd.api.LeaseKeepAliveResponse response) {
    this.leaseKeepAliveResponse = response;
  }

  public LeaseKeepAliveResponseWithError(EtcdException e) {
    this.error = e;
  }

  public com.cyvilin.jetcd.api.LeaseKeepAliveResponse leaseKeepAliveResponse = null;
  public EtcdException error = null;
}
