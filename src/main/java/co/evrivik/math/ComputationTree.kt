/*
 * Evaluates a tree of derived values lazily, where each node computes its value from its parent's
 * value and a shared context, with the root value fixed. Calling updated rebuilds the tree from
 * the same nodes for a new root and context.
 */
package co.evrivik.math

import co.evrivik.functional.flazy
import co.evrivik.logging.Logger
import co.evrivik.logging.error

class ComputationTree<K, V: Any, C>(
    val rootKey: K,
    val rootValue: V,
    val context: C,
    private val nodes: Iterable<Node<K, V, in C>>
) {
  private val values: Map<K, Lazy<V>> = nodes.map { node ->
    node.key to flazy(if (node.parentKey == rootKey) {{ node.computation(rootValue, context) }} else {{ compute(node) }})
  }.toMap()

  /**
   * Pulls the parent's lazy value, recursing up to the root; an unknown parent is logged and
   * rootValue is used instead.
   */
  private fun compute(node: Node<K, V, in C>) : V {
    return values[node.parentKey]?.value?.let {node.computation(it, context)} ?:
      run {Logger.error("Failed to get parent key ${node.parentKey}, using rootValue"); rootValue}
  }

  fun compute(key: K) : V? {
    return if (key == rootKey) rootValue else values.get(key)?.value
  }

  fun updated(rootValue: V, context: C) : ComputationTree<K, V, C> {
    return ComputationTree<K, V, C>(rootKey, rootValue, context, nodes)
  }

  class Node <K, V, C> (val key: K, val parentKey: K, val computation: (V, C) -> V)
}
