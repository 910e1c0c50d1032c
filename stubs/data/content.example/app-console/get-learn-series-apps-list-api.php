[
{"name": "Paper Crafts Course", "package_name": "com.ixnonor.crafts"},
{"name": "Knitting Course", "package_name": "learn.knitting.course"}
]
