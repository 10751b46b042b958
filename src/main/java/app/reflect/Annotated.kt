package app.reflect

/**
 * Marker type that joins MemberContainer and AnnotatedElement. It declares no members of its own.
 */
interface Annotated<T: Any?>: MemberContainer, AnnotatedElement {

}
