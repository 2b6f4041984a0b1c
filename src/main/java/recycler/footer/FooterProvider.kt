package recycler.footer

/**
 * Callers must handle a null footerNode.
 */
interface FooterProvider {
    /**
     * 即为 Adapter 中的 Footer
     * 为 null 时表示没有 Footer
     */
    val footerNode: FooterNode?
}
