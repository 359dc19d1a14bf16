/*
 * Joins the data-source contract and the executor contract into one interface.
 */
package com.dorsalix.icarus.core_sdk_contracts

interface SdkContract : SdkDataSourceContract, SdkExecutorContract
