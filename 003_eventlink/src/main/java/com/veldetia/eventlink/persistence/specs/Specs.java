package com.veldetia.eventlink.persistence.specs;

import com.veldetia.eventlink.id.Id;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.domain.Specifications;

/**
 * Static factories for JPA criteria predicates; each result can be chained with and/or through
 * Specifications.
 */
public class Specs {

    /**
     * Creates a {@link Specifications} object that checks whether the values of a field are contained in a list of values.
     *
     * @param fieldName the name of the field to check
     * @param fieldValues the list of values
     * @return a {@link Specifications} object
     */
    public static <T, V> Specifications<T> fieldIn(final String fieldName, final List<V> fieldValues) {
        // The field path is resolved per query, so an unknown name fails only when the query runs,
        // not here.
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<V> field = getPath(fieldName, root);

                // The list is passed as is; with an empty list the generated IN clause can be
                // invalid SQL on some databases.
                return field.in(fieldValues);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether the value of a field is equal to a given value.
     *
     * @param fieldName the name of the field to check
     * @param fieldValue the value to compare to
     * @return a {@link Specifications} object
     */
    public static <T, V> Specifications<T> fieldEquals(final String fieldName, final V fieldValue) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<V> field = getPath(fieldName, root);

                // With a null fieldValue, equal compares against null, which in SQL never matches;
                // use fieldIsNull for null checks.
                return builder.equal(field, fieldValue);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether the value of a field is equal to a given value.
     *
     * @param fieldAttr field attribute of the field to check
     * @param fieldValue the value to compare to
     * @return a {@link Specifications} object
     */
    public static <T, V> Specifications<T> fieldEquals(final SingularAttribute<T, V> fieldAttr, final V fieldValue) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                // The typed attribute is checked at compile time, unlike the string path, but it
                // only reaches direct fields of the root.
                Path<V> fieldPath = root.get(fieldAttr);

                return builder.equal(fieldPath, fieldValue);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether the value of an ID field is equal to a given ID.
     *
     * @param fieldName the name of the field to check
     * @param fieldValue the ID to compare the field's value to
     * @return a {@link Specifications} object
     */
    public static <T, V extends Id<?>> Specifications<T> idFieldEquals(final String fieldName, final V fieldValue) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<?> field = getPath(fieldName, root);

                // The Id wrapper is unwrapped because the column holds the raw value; fieldValue
                // must not be null, or getValue throws.
                return builder.equal(field, fieldValue.getValue());
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether the value of a field is null.
     *
     * @param fieldName the name of the field to check
     * @return a {@link Specifications} object
     */
    public static <T> Specifications<T> fieldIsNull(final String fieldName) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<?> field = getPath(fieldName, root);

                return builder.isNull(field);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that always evaluates sql conjunction expression
     * 
     * @return a {@link Specifications} object
     */
    public static <T> Specifications<T> any() {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                // Always-true predicate, useful as a neutral starting point when and-ing optional
                // filters.
                return builder.conjunction();
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that always evaluates sql disjunction expression
     * 
     * @return a {@link Specifications} object
     */
    public static <T> Specifications<T> none() {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                // Always-false predicate, useful as a neutral start when or-ing filters, or to
                // return no rows.
                return builder.disjunction();
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether a field value is greater than a given value.
     *
     * @param fieldName the name of the field to check
     * @param limit the value to compare the field's value to
     * @return a {@link Specifications} object
     */
    public static <T, V extends Comparable<? super V>> Specifications<T> fieldIsGreater(final String fieldName, final V limit, final Class<V> clazz) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<V> field = getPath(fieldName, root);
                // The bound is sent as a literal, and the as(clazz) cast on the field keeps both
                // sides of the comparison the same type.
                Expression<V> limitEx = builder.literal(limit);
                Expression<V> fieldEx = field.as(clazz);

                // Strict comparison: a field equal to the limit does not match.
                return builder.greaterThan(fieldEx, limitEx);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether a field value is greater than a given value.
     *
     * @param fieldAttr field attribute of the field to check
     * @param limit the value to compare the field's value to
     * @return a {@link Specifications} object
     */
    public static <T, V extends Comparable<? super V>> Specifications<T> fieldIsGreater(final SingularAttribute<T, V> fieldAttr, final V limit, final Class<V> clazz) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<V> field = root.get(fieldAttr);
                Expression<V> limitEx = builder.literal(limit);
                Expression<V> fieldEx = field.as(clazz);

                return builder.greaterThan(fieldEx, limitEx);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether a field value is smaller than a given value.
     *
     * @param fieldName the name of the field to check
     * @param limit the value to compare the field's value to
     * @return a {@link Specifications} object
     */
    public static <T, V extends Comparable<? super V>> Specifications<T> fieldIsLess(final String fieldName, final V limit, final Class<V> clazz) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<V> field = getPath(fieldName, root);
                Expression<V> limitEx = builder.literal(limit);
                Expression<V> fieldEx = field.as(clazz);

                // Strict comparison: a field equal to the limit does not match.
                return builder.lessThan(fieldEx, limitEx);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether a field value is smaller than a given value.
     *
     * @param fieldAttr field attribute of the field to check
     * @param limit the value to compare the field's value to
     * @return a {@link Specifications} object
     */
    public static <T, V extends Comparable<? super V>> Specifications<T> fieldIsLess(final SingularAttribute<T, V> fieldAttr, final V limit, final Class<V> clazz) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<V> field = root.get(fieldAttr);
                Expression<V> limitEx = builder.literal(limit);
                Expression<V> fieldEx = field.as(clazz);

                return builder.lessThan(fieldEx, limitEx);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether a field value is between the provided values.
     *
     * @param fieldName the name of the field to check
     * @param start lower limit
     * @param end upper limit
     * @return a {@link Specifications} object
     */
    public static <T, V extends Comparable<? super V>> Specifications<T> fieldIsBetween(final String fieldName, final V start, final V end, final Class<V> clazz) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<V> field = getPath(fieldName, root);
                Expression<V> startEx = builder.literal(start);
                Expression<V> endEx = builder.literal(end);
                Expression<V> fieldEx = field.as(clazz);

                // SQL BETWEEN includes both ends; if start is greater than end, no row matches.
                return builder.between(fieldEx, startEx, endEx);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether a field contains the given value.
     *
     * @param fieldName the name of the field to check
     * @param filter the value to search for
     * @return a {@link Specifications} object
     */
    public static <T> Specifications<T> fieldContains(final String fieldName, final String filter) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<String> field = getPath(fieldName, root);
                // The filter is wrapped in % on both sides and lowercased, so "ab" matches "xABy".
                // Any % or _ inside the filter still works as a wildcard, and a null filter turns
                // into the text "null".
                Expression<String> filterEx = builder.lower(builder.literal("%" + filter + "%"));
                // The field is cast to String, so this also works on non-text columns, with the
                // match made on their string form.
                Expression<String> fieldEx = builder.lower(field.as(String.class));

                return builder.like(fieldEx, filterEx);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether a field contains the given value.
     *
     * @param fieldAttr field attribute of the field to check
     * @param filter the value to search for
     * @return a {@link Specifications} object
     */
    public static <T> Specifications<T> fieldContains(final SingularAttribute<T, String> fieldAttr, final String filter) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<String> field = root.get(fieldAttr);
                Expression<String> filterEx = builder.lower(builder.literal("%" + filter + "%"));
                Expression<String> fieldEx = builder.lower(field);

                return builder.like(fieldEx, filterEx);
            }
        });
    }

    /**
     * Creates a {@link Specifications} object that checks whether a field makes match the given filter.
     *
     * @param fieldName the name of the field to check
     * @param pattern the pattern to match
     * @return a {@link Specifications} object
     */
    public static <T> Specifications<T> fieldLike(final String fieldName, final String pattern) {
        return Specifications.where(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Path<String> field = getPath(fieldName, root);
                // Unlike fieldContains, no % is added; the caller supplies the wildcards, and
                // matching ignores case.
                Expression<String> filterEx = builder.lower(builder.literal(pattern));
                Expression<String> fieldEx = builder.lower(field.as(String.class));

                return builder.like(fieldEx, filterEx);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Path<T> getPath(String fieldPath, Root<?> root) {
        // Dot-separated paths walk nested attributes: "a.b" resolves root.get("a").get("b"). An
        // empty element from a stray dot makes get fail at query time.
        String[] pathElements = fieldPath.split("\\.");
        Path<T> path = null;

        for (String pathElement : pathElements) {
            // The first element is resolved from the root, and each later one from the previous
            // path.
            if (path == null) {
                path = root.get(pathElement);
            } else {
                path = path.get(pathElement);
            }
        }

        // Returns null only when there is nothing to walk; split gives at least one element, so in
        // practice a path is always resolved.
        return path;
    }

}
