/*
 * An interface with no members, so implementing it requires nothing.
 */
package com.cyleto.russiantool.core.collection.listener

interface CollectionListener
