-- The options that Persist2XML keeps: each element that holds no other is an option, its tag the
-- option's name (attribute) and its text the value.
tupleNodes: [node) element & !([child) element & child < node);
values: tupleNodes & [tag) STag & tag^ = node & [attribute) Name & attribute^ = tag
    & [value) content & value^ = node;
